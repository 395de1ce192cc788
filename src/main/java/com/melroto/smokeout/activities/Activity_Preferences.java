/*
 * Loads the settings screen from the preferences XML and offers static accessors for values read
 * and written through Utils.getPreference and Utils.savePreference. Three keys are private
 * constants for state that other screens remember: the last email, whether location permission was
 * asked, and whether the contact popup was shown. The map display, measurement and analytics keys
 * come from string resources that the XML shares. Each getter returns its own default when nothing
 * is stored.
 */
package com.melroto.smokeout.activities;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.melroto.smokeout.R;
import com.melroto.smokeout.utils.Utils;
import com.google.android.gms.maps.GoogleMap;

/**
 * The settings screen (map display, measurement system, analytics, About), and the preferences
 * that the other screens read and remember.
 */
public class Activity_Preferences extends PreferenceActivity
{
    /**
     * These strings are the stored keys, so renaming one leaves values saved under the old name
     * unread.
     */
    private static final String PREF_PREVIOUS_EMAIL = "pref_previous_email";
    private static final String PREF_ASKED_LOCATION_PERMISSIONS = "pref_asked_location_permissions";
    private static final String PREF_CONTACT_DIALOG_SHOWN = "pref_contact_dialog_shown";

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The About entry opens Activity_About through the intent in the XML.
        addPreferencesFromResource(R.xml.preferences);
    }

    public static String getPreviousEmailAddress(Context context)
    {
        // Returns an empty string until an email has been saved.
        return Utils.getPreference(context, PREF_PREVIOUS_EMAIL, "");
    }

    public static void setPreviousEmailAddress(Context context, String email)
    {
        Utils.savePreference(context, PREF_PREVIOUS_EMAIL, email);
    }

    public static boolean getHasAskedForLocationPermissions(Context context)
    {
        // Returns false until true has been saved through the setter.
        return Utils.getPreference(context, PREF_ASKED_LOCATION_PERMISSIONS, false);
    }

    public static void setHasAskedForLocationPermissions(Context context, boolean asked)
    {
        Utils.savePreference(context, PREF_ASKED_LOCATION_PERMISSIONS, asked);
    }

    public static boolean getHasContactDialogPopupBeenShown(Context context)
    {
        return Utils.getPreference(context, PREF_CONTACT_DIALOG_SHOWN, false);
    }

    public static void setHasContactDialogPopupBeenShown(Context context, boolean shown)
    {
        Utils.savePreference(context, PREF_CONTACT_DIALOG_SHOWN, shown);
    }

    /**
     * The GoogleMap map type of the map display preference.
     */
    public static int getMapTypeFromPreferences(Context context)
    {
        // Both the key and the default come from resources, so the value compared below is
        // whatever the XML list entry stores.
        String display = Utils.getPreference(context, context.getString(R.string.preference_mapdisplay_key),
                                             context.getString(R.string.preference_mapdisplay_default));
        // Only the satellite key selects satellite; any other stored string gives the normal map.
        // Calling equals on the resource string also copes with a null display.
        return context.getString(R.string.mapdisplay_satellite_key).equals(display)
               ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL;
    }

    public static Utils.MeasurementSystem getMeasurementSystemFromPreferences(Context context)
    {
        // The stored string, or the resource default when nothing is stored, is turned into the
        // enum by MeasurementSystem.fromString.
        return Utils.MeasurementSystem.fromString(
                Utils.getPreference(context, context.getString(R.string.preferences_measurement_system_key),
                                    context.getString(R.string.preference_measurement_system_default)));
    }

    public static boolean getUseAnalyticsFromPreferences(Context context)
    {
        // Analytics stay off unless the preference has been set to true.
        return Utils.getPreference(context, context.getString(R.string.preferences_useanalytics_key), false);
    }
}
