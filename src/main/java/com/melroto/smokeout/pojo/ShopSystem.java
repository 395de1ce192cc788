/*
 * Holds the shop list with its format number and timestamp, parsed from JSON by Gson.
 * readNewestShopSystem prefers the string stored in preferences by saveShopSystem and falls back
 * to the text asset supplied with the app when that string is empty, cannot be turned back into
 * JSON, or fails to parse; in the two failure cases it clears the stored string and sends an
 * analytics event. Every loaded system goes through postProcess, which fills missing shop strings
 * and sorts the shops, before it is returned. getShopById and getClosestShopTo scan the list
 * linearly.
 */
package com.melroto.smokeout.pojo;

import android.content.Context;
import android.text.TextUtils;

import com.melroto.smokeout.data.filemanager.AssetFileManager;
import com.melroto.smokeout.utils.Analytics;
import com.melroto.smokeout.utils.Logger;
import com.melroto.smokeout.utils.Utils;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShopSystem
{

    public static final int EXPECTED_FORMAT = 1;

    @SerializedName("format")
    public int mFormat;
    @SerializedName("timestamp")
    public String mTimestamp;
    @SerializedName("shops")
    public List<Shop> mShops;

    /**
     * Preference keys under which saveShopSystem stores the content string and its timestamp.
     */
    public static final String PREF_SHOPLIST_OBFUSCATED_CONTENT = "p_font";
    public static final String PREF_SHOPLIST_TIMESTAMP = "p_background";


    // Without stored content this falls back to the shop list supplied with the app
    public static ShopSystem readNewestShopSystem(Context context)
    {
        ShopSystem shoplist;
        String obfuscated = Utils.getStringPreference(context, PREF_SHOPLIST_OBFUSCATED_CONTENT);

        if (TextUtils.isEmpty(obfuscated))
        {
            return getSuppliedShopSystem(context);
        }

        String json = Utils.unobfuscate(obfuscated);

        if(json == null)
        {
            Analytics.cannotReadOnlineDB(context);
            // Clearing the stored value makes the next call go straight to the supplied asset
            // instead of failing on the same content again.
            Utils.putStringPreference(context, PREF_SHOPLIST_OBFUSCATED_CONTENT, null);
            return getSuppliedShopSystem(context);
        }

        try {
            shoplist = new Gson().fromJson(json, ShopSystem.class);
            // Must run before the list is used, so the lower-case fields exist for sorting and
            // searching.
            shoplist.postProcess(context);
        }
        catch (JsonSyntaxException je)
        {
            // Onderstaande gebeurt wanneer het json bestand niet klopt.
            Logger.e("Error bij converten van json naar shoplist, we reverten naar het shopsys wat supplied was in de app zelf");
            Analytics.cannotReadOnlineDB(context);
            Utils.putStringPreference(context, PREF_SHOPLIST_OBFUSCATED_CONTENT, null);
            shoplist = getSuppliedShopSystem(context);
        }

        return shoplist;
    }

    private static ShopSystem getSuppliedShopSystem(Context context)
    {
        AssetFileManager afm = new AssetFileManager(context);
        // The supplied shop list is read as text from this asset path and converted to JSON the
        // same way as the stored content.
        String unobfuscated = afm.readTextFile("background/leaf.png");
        String json = Utils.unobfuscate(unobfuscated);
        // This is the last fallback; a parse error here is not caught and reaches the caller.
        ShopSystem shopSystemSupplied = new Gson().fromJson(json, ShopSystem.class);
        shopSystemSupplied.postProcess(context);
        return shopSystemSupplied;
    }

    /**
     * Stores both values as given; the content must be in the form readNewestShopSystem converts
     * back into JSON.
     */
    public static void saveShopSystem(Context c, String obfuscated, String timeStamp)
    {
        Utils.putStringPreference(c, PREF_SHOPLIST_OBFUSCATED_CONTENT, obfuscated);
        Utils.putStringPreference(c, PREF_SHOPLIST_TIMESTAMP, timeStamp);
    }

    public Shop getShopById(int id)
    {

        // Linear scan returning the first shop with a matching id; null when none matches.
        for(Shop s : mShops)
        {
            if (id == s.mId)
            {
                return s;
            }
        }

        // hier komen we als de id niet bestaat.
        return null;
    }

    public Shop getClosestShopTo(LatLng position)
    {
        // Example: for two shops at distances 5 and 3 from position, the loop ends with
        // closestIndex 1; an empty list leaves it at -1.
        int s = mShops.size();
        // Start far above any realistic distance, so that the nearest shop always wins.
        double closestDistance = 40000000;
        int closestIndex = -1;
        for(int i = 0; i < s ; i++)
        {
            Shop shop = mShops.get(i);
            double distance = Utils.getInaccurateDistance(position.latitude, position.longitude, shop.mLatitude, shop.mLongitude);

            if(distance < closestDistance)
            {
                closestDistance = distance;
                closestIndex = i;
            }

        }
        // Still -1 only when the list is empty or no distance falls below the starting value.
        if(closestIndex == -1)
        {
            return null;
        }
        else
        {
            return mShops.get(closestIndex);
        }
    }

    // Fills in missing shop data and sorts the shops by name, town and address
    public void postProcess(Context context)
    {
        // A JSON document without a shops array leaves mShops null; an empty list lets the loops
        // and the sort below run unchanged.
        if(mShops == null)
        {

            mShops = new ArrayList<Shop>();
        }
        boolean anyWereNull = false;
        for(Shop s :  mShops)
        {
            // every shop must be post-processed, so the result is only recorded here
            if(s.postProcess())
            {
                anyWereNull = true;
            }
        }

        if(anyWereNull)
        {

            // Sent once for the whole list, not once per shop with missing strings.
            Analytics.errorShopStringsNull(context);
        }

        // Sorting compares the lower-case copies, so order ignores case; a tie on name falls
        // through to town, then address.
        Collections.sort(mShops, new Comparator<Shop>()
        {

            public int compare(Shop s1, Shop s2) {
                // rank eerst op naam, als ze gelijk zijn dan op stad, als ze ook gelijk zijn dan op adres.
                int cmp = s1.mLowerName.compareTo(s2.mLowerName);
                if( cmp != 0) {
                    return cmp;
                }

                // Example: "Leaf" in "Breda" and "leaf" in "Amsterdam" tie on name, so the town
                // comparison puts the Amsterdam shop first.
                cmp = s1.mLowerTown.compareTo(s2.mLowerTown);
                if(cmp != 0) {
                    return cmp;
                }

                cmp = s1.mLowerAddress.compareTo(s2.mLowerAddress);
                return cmp;
            }
        });



    }



}
