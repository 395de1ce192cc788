/*
 * Backs a list view of shops filtered by a search string, reading the shop list from the owning
 * fragment's shop system and keeping only indexes into it. The caller sets the filter with
 * setFilterString, then calls recalcFilteredIndexList, which rebuilds mFilteredIndexList either by
 * match quality or by distance from a fixed location and then notifies the view. getView maps each
 * row position through that index list to a shop. It highlights the filter text in the shop's name
 * and address, and shows a distance when a location was given.
 */
package com.melroto.smokeout.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melroto.smokeout.R;
import com.melroto.smokeout.fragments.Fragment_SearchShop;
import com.melroto.smokeout.pojo.Shop;
import com.melroto.smokeout.utils.Logger;
import com.melroto.smokeout.utils.Utils;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Adapter_SearchShop extends BaseAdapter {

    private final Fragment_SearchShop mFragment;
    private final LayoutInflater mInflater;

    /**
     * Rows in display order, each value an index into mShopSystem.mShops; empty until the first
     * recalcFilteredIndexList, so getCount is 0 before then.
     */
    private final ArrayList<Integer> mFilteredIndexList;

    // Lists used to rebuild mFilteredIndexList so we don't have to create new objects.
    private final ArrayList<Integer> mNameContainsWithList;
    private final ArrayList<Integer> mTownContainsWithList;
    private final ArrayList<Integer> mAddressContainsWithList;
    /**
     * Always stored trimmed; both recalc methods lowercase it and compare it with the shops'
     * lowercased fields, so matching ignores case.
     */
    private String mFilterString;
    /**
     * May be null, which hides the distance column; recalcFilteredIndexListByDistance reads it
     * without a check, so DISTANCE needs a non-null location.
     */
    private final LatLng mLatLng;
    /**
     * Null until setMeasurementSystem is first called; passed unchanged to Utils.getDistanceString
     * for each row.
     */
    private Utils.MeasurementSystem mMeasurementSystem;
    private final Object green_span = new BackgroundColorSpan(0xFF5ACB37);

    public Adapter_SearchShop(Context ctx, Fragment_SearchShop fragment, LatLng latLng) {
        mFragment = fragment;
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // setFilterString touches only mFilterString, so calling it before the lists exist is fine
        // and leaves the filter as the empty string rather than null.
        setFilterString("");
        // Sized from the shop count at construction only as an initial capacity; the lists still
        // grow if more shops are added later.
        mFilteredIndexList = new ArrayList<>(mFragment.mShopSystem.mShops.size());
        mNameContainsWithList = new ArrayList<>(mFragment.mShopSystem.mShops.size());
        mTownContainsWithList = new ArrayList<>(mFragment.mShopSystem.mShops.size());
        mAddressContainsWithList = new ArrayList<>(mFragment.mShopSystem.mShops.size());
        mLatLng = latLng;
    }

    public void setMeasurementSystem(Utils.MeasurementSystem measurementSystem) {
        // Enum constants are singletons, so reference comparison detects a real change.
        boolean systemHasChanged = (mMeasurementSystem != measurementSystem);
        mMeasurementSystem = measurementSystem;
        if (systemHasChanged && mLatLng != null) {
            // Need to rebuild the measurements, but keep the order of the list intact.
            notifyDataSetChanged();
        }
    }

    public void setFilterString(String filterString) {
        mFilterString = filterString.trim();
    }

    public String getFilterString() {
        return mFilterString;
    }

    /**
     * A null method matches neither branch; the index list stays as it was, but the view is still
     * notified.
     */
    public void recalcFilteredIndexList(SearchMethod method) {
        if (method == SearchMethod.ALPHABET) {
            recalcFilteredIndexListAlphabetically();
        } else if (method == SearchMethod.DISTANCE) {
            recalcFilteredIndexListByDistance();
        }
        Logger.i("Recalculated with method " + method);
        notifyDataSetChanged();
    }

    private void recalcFilteredIndexListByDistance() {
        List<Shop> shopList = mFragment.mShopSystem.mShops;
        final int n = shopList.size();

        String shopQuery = mFilterString.toLowerCase();
        mFilteredIndexList.clear();

        List<SortInfo> distanceList = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            Shop shop = shopList.get(i);

            // An empty query is contained in every string, so every shop is kept and the list
            // becomes all shops ordered by distance.
            if (shop.mLowerName.contains(shopQuery) || shop.mLowerAddress.contains(shopQuery) || shop.mLowerTown.contains(shopQuery)) {
                // Truncated to a whole number before sorting, so shops whose distances differ by
                // less than one unit tie.
                int distance = (int) Utils.getInaccurateDistance(mLatLng.latitude, mLatLng.longitude, shop.mLatitude, shop.mLongitude);
                distanceList.add(new SortInfo(distance, i));
            }
        }

        // Collections.sort is stable, so ties keep shop-list order; for example, distances 1200,
        // 300, 300 for shops 0, 1, 2 give the row order 1, 2, 0.
        Collections.sort(distanceList, new Comparator<SortInfo>() {
            @Override
            public int compare(SortInfo lhs, SortInfo rhs) {
                return lhs.mDistance - rhs.mDistance;
            }
        });

        for (SortInfo sortInfo : distanceList) {
            mFilteredIndexList.add(sortInfo.mIndexInShopList);
        }
    }

    private void recalcFilteredIndexListAlphabetically() {
        List<Shop> shopList = mFragment.mShopSystem.mShops;
        final int n = shopList.size();

        String shopQuery = mFilterString.toLowerCase();
        mFilteredIndexList.clear();
        mNameContainsWithList.clear();
        mTownContainsWithList.clear();
        mAddressContainsWithList.clear();

        for (int i = 0; i < n; i++) {
            Shop shop = shopList.get(i);
            // For the query "dam", the name "damrak" gives 0 (prefix bucket) and "amsterdam" gives
            // 6 (inner bucket). A name without it falls through to town, then address. With an
            // empty query, indexOf returns 0 for every name, so all shops go into the first
            // bucket.
            int nameContainIdx = shop.mLowerName.indexOf(shopQuery);
            if (nameContainIdx == 0) {
                // Name starts with query
                mFilteredIndexList.add(i);
            } else if (nameContainIdx > 0) {
                // Name contains query not start
                mNameContainsWithList.add(i);
            } else if (shop.mLowerTown.contains(shopQuery)) {
                // Name doesnt contain, town does
                mTownContainsWithList.add(i);
            } else if (shop.mLowerAddress.contains(shopQuery)) {
                // Name doesnt contain, town doesnt, address does
                mAddressContainsWithList.add(i);
            }
            // else, not interesting to us, name town and address doesnt contain.
        }

        // The else-if chain puts each shop in at most one bucket, and each bucket keeps shop-list
        // order, so no shop appears twice.
        mFilteredIndexList.addAll(mNameContainsWithList);
        mFilteredIndexList.addAll(mTownContainsWithList);
        mFilteredIndexList.addAll(mAddressContainsWithList);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public int getCount() {
        return mFilteredIndexList.size();
    }

    /**
     * No item object is exposed; the shop id and analytics label are kept on each row's view
     * holder instead.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, final View convertView, final ViewGroup parent) {
        View view;
        Adapter_SearchShop_ViewHolder holder;
        // A new row is inflated only when the list has no recycled view; otherwise the holder
        // stored in the tag saves repeated findViewById calls.
        if (convertView == null) {
            // inflate list item layout
            view = mInflater.inflate(R.layout.layout_lv_searchshop_result, parent, false);

            // get views
            holder = new Adapter_SearchShop_ViewHolder();
            holder.mShopnameTextView = view.findViewById(R.id.lv_searchshop_name);
            holder.mAdresTextView = view.findViewById(R.id.lv_searchshop_address);
            holder.mDistanceTextView = view.findViewById(R.id.lv_searchshop_distance);

            view.setTag(holder);
        } else {
            // use cached views
            view = convertView;
            holder = (Adapter_SearchShop_ViewHolder) view.getTag();
        }

        // position in ShopList
        final int idxInShopList = mFilteredIndexList.get(position);

        final Shop shop = mFragment.mShopSystem.mShops.get(idxInShopList);

        // set name and address
        holder.mShopnameTextView.setText(getSpannableString(shop.mName, shop.mLowerName, mFilterString));
        // The display and lowercased strings are joined the same way so a match index found in one
        // lines up with the other; the first match may fall in the town part.
        holder.mAdresTextView.setText(
                getSpannableString((shop.mAddress + ", " + shop.mTown),
                        (shop.mLowerAddress + ", " + shop.mLowerTown),
                        mFilterString));
        // Set on every bind because a recycled row keeps whatever visibility it had before.
        holder.mDistanceTextView.setVisibility(mLatLng == null ? View.GONE : View.VISIBLE);

        // set distance
        if (mLatLng != null) {
            double distance = Utils.getInaccurateDistance(mLatLng.latitude, mLatLng.longitude, shop.mLatitude, shop.mLongitude);
            // The distance is truncated to an int before formatting, matching the value used for
            // distance sorting.
            holder.mDistanceTextView.setText(Utils.getDistanceString((int) distance, mMeasurementSystem));
        }

        // tag analytics and id
        holder.mShopId = shop.mId;
        // Both holder fields are overwritten on each bind, so they always describe the shop
        // currently shown in the row.
        holder.mAnalyticsString = shop.mName + "_" + shop.mTown;

        return view;
    }

    /**
     * Highlights the first match of substring in wordLow over wordOrg. The substring is lowercased
     * first, as wordLow is. The span assumes wordLow has the same length as wordOrg.
     */
    private SpannableString getSpannableString(String wordOrg, String wordLow, String substring) {
        // Get the orginal word spannable.
        SpannableString word = new SpannableString(wordOrg);
        // Short path if no substring is specified.
        if (TextUtils.isEmpty(substring)) {
            return word;
        }
        // get the index of the substring
        int startIdx = wordLow.indexOf(substring.toLowerCase());

        // This is -1 when the row was listed for another field, for example a shop found by its
        // town shows its name without highlight.
        if (startIdx != -1) {
            // highlight the matched substring
            word.setSpan(green_span, startIdx, startIdx + substring.length(), 0);
        }

        return word;
    }

    @Override
    public int getItemViewType(int position) {
        // There is only one row layout, so every recycled view carries an
        // Adapter_SearchShop_ViewHolder tag, which the cast in getView relies on.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return mFilteredIndexList.isEmpty();
    }

    /**
     * Row views are looked up once at inflate time; the public fields identify the bound shop for
     * code holding the row.
     */
    public class Adapter_SearchShop_ViewHolder {
        public int mShopId;
        public String mAnalyticsString;
        TextView mShopnameTextView;
        TextView mAdresTextView;
        TextView mDistanceTextView;
    }

    /**
     * Pairs a truncated distance with the shop's list index so that after sorting the index still
     * points back to the shop.
     */
    public class SortInfo {
        final int mDistance;
        final int mIndexInShopList;

        SortInfo(final int distance, final int indexInShopList) {
            mDistance = distance;
            mIndexInShopList = indexInShopList;
        }
    }

    /**
     * Each constant carries a fixed label that getAnalyticsString returns.
     */
    public enum SearchMethod {
        ALPHABET("alphabet"),
        DISTANCE("distance");

        SearchMethod(final String analyticsString) {
            mAnalyticsString = analyticsString;
        }

        private final String mAnalyticsString;

        public String getAnalyticsString() {
            return mAnalyticsString;
        }
    }
}
