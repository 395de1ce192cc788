/*
 * Sends Google Analytics events through one static tracker created by initTracker. Each public
 * reporting method passes a fixed category and action to sendEvent, together with a screen name,
 * shop name, query or version string as the label and zero as the value. sendEvent drops the hit
 * when there is no context or when the user has not opted in through the preferences. initTracker
 * must therefore run before the first event from an opted-in user, because mTracker is null until
 * then.
 */
package com.melroto.smokeout.utils;

import android.content.Context;

import com.melroto.smokeout.R;
import com.melroto.smokeout.activities.Activity_Preferences;
import com.melroto.smokeout.adapters.Adapter_SearchShop;
import com.melroto.smokeout.application.Application_Smokeout;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Analytics {
    /**
     * Shared by all reporting methods; assigned only in initTracker.
     */
    private static Tracker mTracker;

    private static final String CATEGORY_SCREEN = "Screen";
    private static final String CATEGORY_SHOP = "Shop";
    private static final String CATEGORY_MAP = "Map";
    private static final String CATEGORY_SEARCH = "Search";
    private static final String CATEGORY_ERROR = "Error";

    private static final String EVENT_SCREEN_CREATE = "Screen_Create";
    private static final String EVENT_SCREEN_RESUME = "Screen_Resume";
    private static final String EVENT_SHOP_SELECTED = "Shop_Selected";
    private static final String EVENT_MAP_NAVIGATE = "Map_Navigate";
    private static final String EVENT_SEARCH_SELECT = "Search_Select";
    private static final String EVENT_SEARCH_CHANGE_SORT = "Search_ChangeSort";
    private static final String EVENT_SEARCH_QUERY = "Search_Query";

    private static final String EVENT_ERROR_CANNOTPROCESS_ONLINE_DB = "Error_ProcessingOnlineDB";
    private static final String EVENT_ERROR_REMOTE_TOO_NEW = "Error_RemoteDBTooNew";
    private static final String EVENT_ERROR_NO_MAPS = "Error_NoMaps";
    private static final String EVENT_ERROR_NO_PLAYSTORE = "Error_NoPlayServices";
    private static final String EVENT_ERROR_PRIVACYPOLICYMESSAGE = "Error_PrivacyPolicyMessage";
    private static final String EVENT_ERROR_SHOPSTRINGS_NULL = "Error_ShopStringsNull";

    public static void initTracker(final Application_Smokeout parent) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(parent);
        // The period is given in seconds: 60 * 30 = 1800.
        analytics.setLocalDispatchPeriod(60 * 30); // flush after 30 minutes
        mTracker = analytics.newTracker(parent.getString(R.string.ga_trackingId));
        mTracker.enableExceptionReporting(true);
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.enableAutoActivityTracking(true);
    }

    /**
     * Read from preferences on every event, so switching analytics off takes effect on the next
     * event without re-initialising the tracker.
     */
    public static boolean optedIn(final Context context) {
        return Activity_Preferences.getUseAnalyticsFromPreferences(context);
    }

    /**
     * Every public reporting method ends up here; the null-context check comes first because
     * optedIn needs a context to read preferences.
     */
    private static void sendEvent(final Context context, final String category, final String action, final String label, final long value) {
        if (context == null) return;
        if (!optedIn(context)) {
            return;
        }
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());
    }

    /**
     * Maps a lifecycle point to the action string used by showScreen; for example, ONRESUME sends
     * action Screen_Resume with the screen name as the label.
     */
    public enum ScreenEventType {
        ONCREATE(EVENT_SCREEN_CREATE), ONRESUME(EVENT_SCREEN_RESUME);
        private final String mTypeString;
        ScreenEventType(final String typeString) {
            mTypeString = typeString;
        }
        public String getTypeString() {
            return mTypeString;
        }
    }

    public static void showScreen(final Context context, final String screenName, final ScreenEventType type) {
        sendEvent(context, CATEGORY_SCREEN, type.getTypeString(), screenName, 0);
    }

    public static void startNavigation(final Context context, final String startLocation) {
        sendEvent(context, CATEGORY_MAP, EVENT_MAP_NAVIGATE, startLocation, 0);
    }

    public static void searchResultClicked(final Context context, final String shopName) {
        sendEvent(context, CATEGORY_SEARCH, EVENT_SEARCH_SELECT, shopName, 0);
    }
    public static void searchQueryWhenClicked(final Context context, final  String searchQuery) {
        sendEvent(context, CATEGORY_SEARCH, EVENT_SEARCH_QUERY, searchQuery, 0);
    }

    /**
     * The label is the selected sort method's own analytics string rather than the enum name.
     */
    public static void searchChangeSort(final Context context, final Adapter_SearchShop.SearchMethod method) {
        sendEvent(context, CATEGORY_SEARCH, EVENT_SEARCH_CHANGE_SORT, method.getAnalyticsString(), 0);
    }

    /**
     * Error events carry a null label, except onlineVersionTooNew, whose label holds the remote
     * and expected formats.
     */
    public static void cannotReadOnlineDB(final Context context) {
        sendEvent(context, CATEGORY_ERROR, EVENT_ERROR_CANNOTPROCESS_ONLINE_DB, null, 0);
    }

    public static void onlineVersionTooNew(final Context context, final String versionString) {
        sendEvent(context, CATEGORY_ERROR, EVENT_ERROR_REMOTE_TOO_NEW, versionString, 0);
    }

    public static void errorNoMaps(final Context context) {
        sendEvent(context, CATEGORY_ERROR, EVENT_ERROR_NO_MAPS, null, 0);
    }

    public static void errorNoPlayServices(final Context context) {
        sendEvent(context, CATEGORY_ERROR, EVENT_ERROR_NO_PLAYSTORE, null, 0);
    }

    public static void errorPrivacyPolicyMessage(final Context context) {
        sendEvent(context, CATEGORY_ERROR, EVENT_ERROR_PRIVACYPOLICYMESSAGE, null, 0);
    }

    public static void errorShopStringsNull(final Context context) {
        sendEvent(context, CATEGORY_ERROR, EVENT_ERROR_SHOPSTRINGS_NULL, null, 0);
    }

    public static void shopSelected(final Context context, final String shopName) {
        sendEvent(context, CATEGORY_SHOP, EVENT_SHOP_SELECTED, shopName, 0);
    }

}
