/*
 * Holds one shop as read from JSON by Gson under the SerializedName keys, plus lower-case copies
 * of name, address and town that postProcess fills in. getLocation builds a LatLng from the
 * coordinates on first use and caches it, and getGenericMarkerOptions places a map marker at that
 * point. postProcess must run before the lower-case fields are used, as they stay null until then.
 */
package com.melroto.smokeout.pojo;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.annotations.SerializedName;

public class Shop
{
    @SerializedName("id")
    public Integer mId;
    @SerializedName("name")
    public String mName;
    @SerializedName("address")
    public String mAddress;
    @SerializedName("town")
    public String mTown;
    @SerializedName("email")
    public String mEmail;
    @SerializedName("website")
    public String mWebsite;
    @SerializedName("phonenumber")
    public String mPhone;
    @SerializedName("latitude")
    public double mLatitude;
    @SerializedName("longitude")
    public double mLongitude;


    public String mLowerName; // lower-case copies used for searching and sorting
    public String mLowerAddress;
    public String mLowerTown;

    /**
     * Built on the first getLocation call and returned unchanged afterwards.
     */
    private LatLng mLocation = null;

    public LatLng getLocation()
    {
        if(mLocation == null)
        {
            mLocation = new LatLng(mLatitude, mLongitude);
        }

        return mLocation;
    }



    public MarkerOptions getGenericMarkerOptions()
    {
        MarkerOptions options = new MarkerOptions()
            .position(getLocation())
            .anchor(0.5f,0.5f);

        return options;
    }


    // Fills in missing strings and builds the lower-case copies; returns true if any string was null
    public boolean postProcess()
    {
        boolean anyStringsWereNull = false;
        if(mName == null)
        {
            anyStringsWereNull = true;
            mName = "Unknown";
        }

        if(mAddress == null)
        {
            anyStringsWereNull = true;
            mAddress = "Unknown";
        }
        if(mTown == null)
        {
            anyStringsWereNull = true;
            mTown = "Unknown";
        }

        // Done after the null checks, so each lower-case copy is set even when a field was
        // missing, for example to "unknown".
        mLowerName = mName.toLowerCase();
        mLowerAddress = mAddress.toLowerCase();
        mLowerTown = mTown.toLowerCase();

        return anyStringsWereNull;
    }

}
