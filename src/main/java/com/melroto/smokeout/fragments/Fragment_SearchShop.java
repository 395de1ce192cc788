/*
 * Shows a searchable list of shops taken from the shared shop system, filtering as the user types
 * and sorting alphabetically or by distance when a location is known. onCreateView wires the sort
 * toggles, the text field and the list, then setShopSystem builds a fresh Adapter_SearchShop from
 * ShopListSingleton. onResume rebuilds the adapter if the singleton now holds a different shop
 * system, hides the toggles when no location was captured, registers for shop-list update
 * broadcasts and restores the last query from default shared preferences; onPause saves the query
 * and unregisters. Typing and toggle clicks both feed the adapter and call
 * recalcFilteredIndexList, and a tapped row passes its shop id to the hosting Activity_SearchShop.
 */
package com.melroto.smokeout.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.melroto.smokeout.R;
import com.melroto.smokeout.activities.Activity_Contact;
import com.melroto.smokeout.activities.Activity_Preferences;
import com.melroto.smokeout.activities.Activity_SearchShop;
import com.melroto.smokeout.adapters.Adapter_SearchShop;
import com.melroto.smokeout.application.Application_Smokeout;
import com.melroto.smokeout.data.ShopListSingleton;
import com.melroto.smokeout.pojo.ShopSystem;
import com.melroto.smokeout.updates.DownloadService;
import com.melroto.smokeout.updates.IRefreshReceivingObject;
import com.melroto.smokeout.updates.UpdateBroadcastReceiver;
import com.melroto.smokeout.utils.Analytics;
import com.melroto.smokeout.utils.Logger;
import com.melroto.smokeout.utils.Utils;
import com.melroto.smokeout.views.SearchToggleBar;
import com.melroto.smokeout.views.ToggleButton;
import com.google.android.gms.maps.model.LatLng;

public class Fragment_SearchShop extends Fragment
    implements TextWatcher, AdapterView.OnItemClickListener, IRefreshReceivingObject, View.OnClickListener
{

    /**
     * Calls back refreshReceived; it is registered in onResume and unregistered in onPause, so
     * updates only arrive while the fragment is resumed.
     */
    private final UpdateBroadcastReceiver mRefreshReceiver = new UpdateBroadcastReceiver(this);
    /**
     * The shop system the current adapter was built from; onResume compares it by reference with
     * the singleton to detect a replaced list.
     */
    public ShopSystem mShopSystem;
    public static final String FRAGMENT_TAG = "SEARCHSHOP_FRAGMENT_TAG";
    private static final String ANALYTICS_SCREEN_NAME = "Search";

    private static final String PREF_KEY_FORMER_SEARCH = "pref_search_query";
    private ListView mResultListView;
    private EditText mSearchEditText;

    private Adapter_SearchShop mAdapter;
    /**
     * Captured once in onCreateView; null means no known location, which hides distance sorting
     * through hasLocation.
     */
    private LatLng mLatLng;

    private SearchToggleBar mSearchToggleBar;
    /**
     * Current sort method, set to ALPHABET when the view is created and changed by toggle clicks;
     * reused whenever the filter is recalculated or the adapter rebuilt.
     */
    private Adapter_SearchShop.SearchMethod mSearchMethod;

    @Override
    public void refreshReceived(Intent i) {
        // Only the shop-list-changed action triggers a rebuild, and the current text is passed so
        // the new adapter keeps the active filter.
        if (i.getAction().equals(DownloadService.EXTRA_BROADCAST_SHOPLIST_UPDATE_CHANGED))
        {
            Logger.e("set shopsystem in fragment_searchshop refresh");
            setShopSystem(ShopListSingleton.getShopSystem(), mSearchEditText.getText().toString());
        }

    }

    /**
     * Returns null when the fragment is not attached to an activity or no application is
     * available, which callers treat as having no location.
     */
    private LatLng getLatLngFromApplication()
    {
        Activity a = getActivity();
        if(a == null)
        {
            return null;
        }


        Application_Smokeout app = (Application_Smokeout)a.getApplication();
        if(app == null)
        {
            return null;
        }

        return app.getLastKnownLatLng();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View result = inflater.inflate(R.layout.layout_f_searchshop, container, false);

        // Read before setShopSystem below, because the adapter is constructed with this location.
        mLatLng = getLatLngFromApplication();


        Analytics.showScreen(getActivity(), ANALYTICS_SCREEN_NAME, Analytics.ScreenEventType.ONCREATE);

        ToggleButton leftToggleButton = result.findViewById(R.id.searchshop_toggle_alphabet);
        // The tag carries the sort method, which onClick and onResume read back by casting the
        // tag.
        leftToggleButton.setTag(Adapter_SearchShop.SearchMethod.ALPHABET);
        leftToggleButton.setToggle(true);
        // Matches the initially toggled left button, so the first filter pass sorts
        // alphabetically.
        mSearchMethod = Adapter_SearchShop.SearchMethod.ALPHABET;
        leftToggleButton.setOnClickListener(this);
        ToggleButton rightToggleButton = result.findViewById(R.id.searchshop_toggle_distance);
        rightToggleButton.setTag(Adapter_SearchShop.SearchMethod.DISTANCE);
        rightToggleButton.setOnClickListener(this);
        mSearchToggleBar = result.findViewById(R.id.searchshop_toggle_bar);

        mSearchEditText = result.findViewById(R.id.searchshop_name_edittext);
        mSearchEditText.addTextChangedListener(this);
        mSearchEditText.setImeActionLabel(getString(R.string.keyboard_button_done), EditorInfo.IME_ACTION_DONE);
        mSearchEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        mResultListView = result.findViewById(R.id.searchshop_listview);
        mResultListView.setOnItemClickListener(this);

        View emptyView = result.findViewById(R.id.searchshop_emptyview);
        Button contactButton = emptyView.findViewById(R.id.start_contact_button);
        contactButton.setOnClickListener(mContactButtonListener);
        // The list shows this empty view, with its contact button, whenever the adapter has no
        // rows.
        mResultListView.setEmptyView(emptyView);

        // No previous search is applied here; onResume restores the saved query afterwards through
        // the text watcher.
        setShopSystem(ShopListSingleton.getShopSystem(), null);
        return result;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Analytics.showScreen(getActivity(), ANALYTICS_SCREEN_NAME, Analytics.ScreenEventType.ONRESUME);

        Logger.i("searchshop onresume");
        // Reference comparison: a different shop system object in the singleton, for example one
        // stored while the fragment was paused, causes a rebuild.
        if(mShopSystem != ShopListSingleton.getShopSystem())
        {
            Logger.e("set shopsystem in searchshop onresume");
            setShopSystem(ShopListSingleton.getShopSystem(),null);
        }


        Utils.MeasurementSystem m = Activity_Preferences.getMeasurementSystemFromPreferences(getActivity());
        if(hasLocation())
        {
            mSearchToggleBar.setVisibility(View.VISIBLE);
            ToggleButton toggled = mSearchToggleBar.getToggledButton();
            // With a location the order follows whichever toggle button is currently pressed, read
            // from its tag.
            mAdapter.recalcFilteredIndexList( (Adapter_SearchShop.SearchMethod)toggled.getTag());
        }
        else
        {
            Logger.w("we hebben geen locatie, disable de toggles");
            // Without a location only alphabetical order is offered, so the toggle bar is hidden
            // and the list is re-sorted alphabetically whichever button is toggled.
            mSearchToggleBar.setVisibility(View.GONE);
            mAdapter.recalcFilteredIndexList(Adapter_SearchShop.SearchMethod.ALPHABET);
        }


        // Read on every resume, so a changed measurement preference takes effect when the fragment
        // is shown again.
        mAdapter.setMeasurementSystem(m);
        // Registered against the application context, the same context passed to unregister in
        // onPause.
        mRefreshReceiver.register(this.getActivity().getApplicationContext(), DownloadService.EXTRA_BROADCAST_SHOPLIST_UPDATE_CHANGED);

        String formerSearchQuery = getFormerSearchQuery(getActivity());

        // Do this to get the onTextChanged event
        mSearchEditText.setText(formerSearchQuery);
        // Selecting the whole restored query lets the next keystroke replace it; with an empty
        // saved query the selection is empty.
        mSearchEditText.setSelection(0, formerSearchQuery.length());
    }

    private boolean hasLocation()
    {
        return mLatLng != null;
    }

    @Override
    public void onPause()
    {
        // Saved before unregistering so onResume can restore it; apply writes the preference
        // asynchronously.
        putFormerSearchQuery(getActivity(), mSearchEditText.getText().toString());
        mRefreshReceiver.unregister(this.getActivity().getApplicationContext());
        super.onPause();
    }

    /**
     * Replaces the adapter entirely instead of updating it; a null oldSearch starts the new
     * adapter with no filter string.
     */
    private void setShopSystem(ShopSystem shopSystem, String oldSearch)
    {

        mShopSystem = shopSystem;
        Logger.i("Set new shopsystem in searchfrag en nrshops is : " + mShopSystem.mShops.size());
        mAdapter = new Adapter_SearchShop(this.getActivity().getApplicationContext(), this, mLatLng);

        if(oldSearch != null)
        {
            mAdapter.setFilterString(oldSearch);
        }

        // Uses mSearchMethod, so a rebuild keeps the sort the user last chose.
        mAdapter.recalcFilteredIndexList(mSearchMethod);
        mResultListView.setAdapter(mAdapter);

    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Each keystroke, and the setText in onResume, updates the filter and recalculates the
        // list with the current sort method.
        mAdapter.setFilterString(s.toString());
        mAdapter.recalcFilteredIndexList(mSearchMethod);
    }

    public void afterTextChanged(Editable s)
    {
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // The row view's tag is the adapter's view holder, which carries the shop id and analytics
        // text for the clicked row.
        Adapter_SearchShop.Adapter_SearchShop_ViewHolder vh = (Adapter_SearchShop.Adapter_SearchShop_ViewHolder)view.getTag();
        int shopID = vh.mShopId;

        Logger.i("Clicked op shop id " + shopID);
        Analytics.searchResultClicked(getActivity(), vh.mAnalyticsString);
        // Records the query in force at click time; the next line casts the host to
        // Activity_SearchShop, so this fragment must live in that activity.
        Analytics.searchQueryWhenClicked(getActivity(), mAdapter.getFilterString());
        ((Activity_SearchShop)this.getActivity()).onShopClicked(shopID);

    }

    public void onClick(View v)
    {
        // Only toggle buttons are handled here; the contact button in the empty view has its own
        // listener.
        if     (v instanceof ToggleButton)
        {
            // On toggle we re-sort the results
            Adapter_SearchShop.SearchMethod method = (Adapter_SearchShop.SearchMethod) v.getTag();
            mSearchMethod = method; // Remember the search method for later use
            mAdapter.recalcFilteredIndexList(method);
            Analytics.searchChangeSort(getActivity(), method);
        }
    }

    /**
     * Returns an empty string when nothing was saved, so onResume can call length() on the result.
     */
    private String getFormerSearchQuery(Context c)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        return sp.getString(PREF_KEY_FORMER_SEARCH, "");
    }

    private void putFormerSearchQuery(Context c, String query)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PREF_KEY_FORMER_SEARCH, query);
        editor.apply();
    }


    private void handleContactButton()
    {
        // Opens the contact screen with the SEARCH sender value from this fragment's host
        // activity.
        Intent i = Activity_Contact.getStartupIntent(getActivity(), Activity_Contact.Sender.SEARCH);
        this.startActivity(i);
    }

    /**
     * Kept apart from the fragment's own onClick so the contact button does not go through the
     * toggle handling.
     */
    private View.OnClickListener mContactButtonListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            handleContactButton();
        }
    };
}
