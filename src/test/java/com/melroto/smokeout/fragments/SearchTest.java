/*
 * Robolectric tests for the shop search screen, opened from the main menu with a chosen last known
 * location set on the application. Typing filters and ranks the list and highlights matches, and
 * the query survives a pause. With a location, sorting by distance is offered. Tapping a result
 * returns to the main activity, which selects and zooms to that shop. A query with no result
 * offers a contact screen tagged with its sender.
 */
package com.melroto.smokeout.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melroto.smokeout.Host;
import com.melroto.smokeout.R;
import com.melroto.smokeout.activities.Activity_Contact;
import com.melroto.smokeout.activities.Activity_Main;
import com.melroto.smokeout.activities.Activity_SearchShop;
import com.melroto.smokeout.application.Application_Smokeout;
import com.melroto.smokeout.data.ShopListSingleton;
import com.melroto.smokeout.pojo.Shop;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * A fresh main activity is launched before each test; every search screen is started from its
     * menu.
     */
    private ActivityController<Activity_Main> main;

    @Before
    public void launch() {
        main = Host.launch();
    }

    /**
     * The last known location is set before the screen opens, since search reads it at start; null
     * means there is no location.
     */
    private ActivityController<Activity_SearchShop> search(LatLng location) {
        ((Application_Smokeout) Host.app()).setLastKnownLatLng(location);
        shadowOf(main.get()).clickMenuItem(R.id.main_menuitem_search);
        return Robolectric.buildActivity(Activity_SearchShop.class, shadowOf(main.get()).getNextStartedActivity()).setup();
    }

    /**
     * Rows are built straight from the adapter, so checks do not depend on which rows the list has
     * laid out.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }

    /**
     * Checks the row count and the exact order of the shop names.
     */
    private static void assertRows(ListView list, String... names) {
        assertEquals(names.length, list.getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(row(list, i), R.id.lv_searchshop_name).toString());
        }
    }

    @Test
    public void typingFiltersRanksHighlightsAndIsKept() {
        ActivityController<Activity_SearchShop> search = search(null);
        ListView list = search.get().findViewById(R.id.searchshop_listview);
        assertEquals(ShopListSingleton.getShopSystem().mShops.size(), list.getCount());
        EditText query = search.get().findViewById(R.id.searchshop_name_edittext);
        // "St" keeps four shops, with the name match ranked before the three address matches.
        query.setText("St");
        assertRows(list, "De Stille Duin", "De Groene Wolk", "Tulpdromen", "Havenrook");
        for (int i = 0; i < 4; i++) {
            // Each kept row has exactly one highlight span, on the name for the first row and on
            // the address for the rest.
            Spanned s = (Spanned) text(row(list, i), i == 0 ? R.id.lv_searchshop_name : R.id.lv_searchshop_address);
            assertEquals(1, s.getSpans(0, s.length(), BackgroundColorSpan.class).length);
        }
        // The typed query and the filtered list must survive a pause and resume.
        search.pause().resume();
        assertEquals("St", query.getText().toString());
        assertEquals(4, list.getCount());
    }

    @Test
    public void distanceSortOnlyWithLocation() {
        Activity_SearchShop search = search(null).get();
        // Without a location the sort toggle bar is hidden and rows show no distance.
        assertEquals(View.GONE, search.findViewById(R.id.searchshop_toggle_bar).getVisibility());
        ListView list = search.findViewById(R.id.searchshop_listview);
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.lv_searchshop_distance).getVisibility());

        search = search(new LatLng(51.92, 4.48)).get();
        assertEquals(View.VISIBLE, search.findViewById(R.id.searchshop_toggle_bar).getVisibility());
        list = search.findViewById(R.id.searchshop_listview);
        search.findViewById(R.id.searchshop_toggle_distance).performClick();
        // Sorted by distance from the set point, all five shops appear nearest first, each with a
        // metric distance.
        assertRows(list, "Havenrook", "De Stille Duin", "Kanaalzicht", "Tulpdromen", "De Groene Wolk");
        for (int i = 0; i < 5; i++) {
            assertTrue(text(row(list, i), R.id.lv_searchshop_distance).toString().matches("[\\d,]+ k?m"));
        }
        ((EditText) search.findViewById(R.id.searchshop_name_edittext)).setText("am");
        assertRows(list, "Havenrook", "Tulpdromen", "De Groene Wolk");
    }

    @Test
    public void tappedResultIsSelectedOnTheMap() {
        Activity_SearchShop search = search(null).get();
        ListView list = search.findViewById(R.id.searchshop_listview);
        // The third row is chosen by position, and its shop is found by name since list order need
        // not match the shop list.
        View row = row(list, 2);
        String name = text(row, R.id.lv_searchshop_name).toString();
        Shop shop = ShopListSingleton.getShopSystem().mShops.stream().filter(s -> s.mName.equals(name)).findFirst().get();
        // Tapping a result finishes the search screen and starts the main activity.
        list.performItemClick(row, 2, list.getItemIdAtPosition(2));
        assertTrue(search.isFinishing());
        Intent back = shadowOf(search).getNextStartedActivity();
        assertEquals(Activity_Main.class.getName(), back.getComponent().getClassName());

        // The returned intent is delivered to the already running main activity.
        main.newIntent(back);
        GoogleMap map = Host.map(main.get());
        // Exactly the marker at the tapped shop's position must carry the selected icon.
        for (Marker m : map.getMarkers()) {
            assertEquals(m.getPosition().equals(shop.getLocation()),
                    m.getIcon().equals(BitmapDescriptorFactory.fromResource(R.drawable.shopicon_selected)));
        }
        assertEquals(name, text(main.get().getWindow().getDecorView(), R.id.map_popup_shopname).toString());
        CameraUpdate camera = map.getCamera();
        assertEquals(shop.getLocation(), camera.getTarget());
        // The camera targets the shop at zoom 17.
        assertEquals(17f, camera.getZoom(), 0f);
    }

    @Test
    public void noResultOffersContact() {
        Activity_SearchShop search = search(null).get();
        ((EditText) search.findViewById(R.id.searchshop_name_edittext)).setText("zzz");
        assertEquals(View.VISIBLE, search.findViewById(R.id.searchshop_emptyview).getVisibility());
        search.findViewById(R.id.start_contact_button).performClick();
        Intent contact = shadowOf(search).getNextStartedActivity();
        assertEquals(Activity_Contact.class.getName(), contact.getComponent().getClassName());
        assertEquals("SEARCH", contact.getStringExtra("parm_sender"));
    }
}
