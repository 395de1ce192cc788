/*
 * Robolectric tests checking that saved preferences reach the main screen, and that the
 * preferences screen links to the about page. Each test launches the main activity through Host
 * and writes default SharedPreferences with commit. The first two tests then pause and resume the
 * activity so its resume path rereads those values. The third follows the started intents from the
 * main menu to the preferences screen and on to the about screen.
 */
package com.melroto.smokeout.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.melroto.smokeout.Host;
import com.melroto.smokeout.R;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    /**
     * Preference keys are string resources, so they are looked up through the application instead
     * of being repeated as literals.
     */
    private static String key(int id) {
        return Host.app().getString(id);
    }

    private static SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(Host.app()).edit();
    }

    @Test
    public void mapTypeAndUnitsFollowPreferences() {
        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<Activity_Main> main = Host.launch();
        // commit writes synchronously, so both values are stored before the pause and resume below
        // rereads them.
        prefs().putString(key(R.string.preference_mapdisplay_key), "satellite")
                .putString(key(R.string.preferences_measurement_system_key), "imperial").commit();
        // The values change only after launch, so this pause and resume is what applies them;
        // without it the map would keep its launch-time type.
        main.pause().resume();
        GoogleMap map = Host.map(main.get());
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());

        Location here = new Location("gps");
        here.setLatitude(52.0);
        here.setLongitude(4.5);
        // Handing a fix straight to the map fragment gives it a user position, so the popup of the
        // clicked marker can show a distance.
        Host.mapFragment(main.get()).onLocationChanged(here);
        map.clickMarker(map.getMarkers().get(0));
        String distance = ((TextView) main.get().findViewById(R.id.map_popup_distance)).getText().toString();
        // Imperial output ends in mi or ft, for example "0.3 mi"; the first argument prints the
        // actual text if the match fails.
        assertTrue(distance, distance.matches("[\\d.,]+ (mi|ft)"));
    }

    @Test
    public void analyticsOnlyWhenOptedIn() {
        ActivityController<Activity_Main> main = Host.launch();
        // Before opting in, nothing may be logged under the Tracker tag.
        assertTrue(ShadowLog.getLogsForTag("Tracker").isEmpty());
        prefs().putBoolean(key(R.string.preferences_useanalytics_key), true).commit();
        main.pause().resume();
        // After opting in and resuming, the first Tracker entry must carry the Map screen label.
        assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.contains("label=Map"));
    }

    @Test
    public void preferencesShowEntriesAndAboutShowsItsPage() throws Exception {
        Activity_Main main = Host.launch().get();
        shadowOf(main).clickMenuItem(R.id.main_menuitem_preferences);
        // The preferences screen is built from the intent the menu click started, as the system
        // would start it.
        Activity_Preferences preferences = Robolectric.buildActivity(Activity_Preferences.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        for (int id : new int[]{R.string.preference_mapdisplay_key, R.string.preferences_measurement_system_key,
                R.string.preferences_useanalytics_key}) {
            assertNotNull(preferences.findPreference(key(id)));
        }
        Intent intent = preferences.findPreference(key(R.string.preferences_about_button_key)).getIntent();
        assertEquals(Activity_About.class.getName(), intent.getComponent().getClassName());

        Activity_About about = Robolectric.buildActivity(Activity_About.class, intent).setup().get();
        WebView page = about.findViewById(R.id.about_webview);
        assertEquals("file:///android_asset/about.html", shadowOf(page).getLastLoadedUrl());
        // open throws if about.html is not among the assets, which fails the test.
        about.getAssets().open("about.html").close();
        assertTrue(((AdView) about.findViewById(R.id.about_ad)).isLoading());
        // The up button must finish the about screen.
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }
}
