/*
 * Robolectric tests for refreshing the shop list from the backend served by BackendStandIn, and
 * for loading the saved list at start. A refresh clicks the main menu item, runs the started
 * service through Host, and reads the last toast. The tests check what lands in ShopListSingleton,
 * on the map and in preferences, and that failures leave the current list and a last update moment
 * of zero.
 */
package com.melroto.smokeout.updates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.melroto.smokeout.Host;
import com.melroto.smokeout.R;
import com.melroto.smokeout.activities.Activity_Main;
import com.melroto.smokeout.application.Application_Smokeout;
import com.melroto.smokeout.data.ShopListSingleton;
import com.melroto.smokeout.pojo.ShopSystem;
import com.melroto.smokeout.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Must equal the timestamp field of the shop data file the backend serves.
     */
    private static final String BACKEND_TIMESTAMP = "20261201120000";
    private Activity_Main mMain;

    @Before
    public void launch() {
        // start returns at once if the server is already running.
        BackendStandIn.start();
        mMain = Host.launch().get();
        // the automatic check that the main screen started is left out: these tests start their own
        while (shadowOf(Host.app()).getNextStartedService() != null) {
            // drop it
        }
    }

    /**
     * Returns the toast shown after the refresh service has run.
     */
    private String refresh() {
        shadowOf(mMain).clickMenuItem(R.id.main_menuitem_refresh);
        Host.runStartedServices();
        return ShadowToast.getTextOfLatestToast();
    }

    private String text(int id) {
        return Host.app().getString(id);
    }

    @Test
    public void refreshReplacesTheMapsShopsAndSavesThem() {
        // The first refresh replaces the shipped list with the served six shops and saves its
        // timestamp.
        assertEquals(text(R.string.updater_toast_shoplist_uptodate), refresh());

        assertEquals(BACKEND_TIMESTAMP, ShopListSingleton.getShopSystem().mTimestamp);
        assertEquals(6, Host.map(mMain).getMarkers().size());
        assertEquals(BACKEND_TIMESTAMP, Utils.getStringPreference(Host.app(), ShopSystem.PREF_SHOPLIST_TIMESTAMP));

        // A second refresh with an unchanged timestamp keeps the very same ShopSystem object.
        ShopSystem updated = ShopListSingleton.getShopSystem();
        assertEquals(text(R.string.updater_toast_shoplist_uptodate), refresh());
        assertSame(updated, ShopListSingleton.getShopSystem());
    }

    @Test
    public void restartReadsTheSavedListOrFallsBackToTheShippedOne() {
        refresh();
        restart();
        assertEquals(BACKEND_TIMESTAMP, ShopListSingleton.getShopSystem().mTimestamp);
        assertEquals(6, ShopListSingleton.getShopSystem().mShops.size());

        // For each saved content that cannot be read back, a restart falls back to the shipped
        // list and clears the saved content.
        for (String unreadable : new String[]{"%%% not base64", "bm90IGpzb24gYXQgYWxs"}) {
            Utils.putStringPreference(Host.app(), ShopSystem.PREF_SHOPLIST_OBFUSCATED_CONTENT, unreadable);
            restart();
            assertEquals("20261101120000", ShopListSingleton.getShopSystem().mTimestamp);
            assertEquals("", Utils.getStringPreference(Host.app(), ShopSystem.PREF_SHOPLIST_OBFUSCATED_CONTENT));
        }
    }

    /**
     * Clearing the singleton and rerunning the application's onCreate makes it load the list
     * again, as a fresh start would.
     */
    private static void restart() {
        ShopListSingleton.setShopListSystem(null);
        ((Application_Smokeout) Host.app()).onCreate();
    }

    /**
     * Points the backend at a temporary data file: an unknown format and a shops field that is not
     * an array must both fail and leave the shipped list in place.
     */
    @Test
    public void anUnknownFormatOrUnreadableListKeepsTheCurrentOne() throws Exception {
        ShopSystem shipped = ShopListSingleton.getShopSystem();
        String data = System.getProperty("backend.data");
        File file = File.createTempFile("shops", ".json");
        try {
            System.setProperty("backend.data", file.getPath());
            Files.writeString(file.toPath(), "{\"format\":2,\"timestamp\":\"2\",\"shops\":[]}");
            assertEquals(text(R.string.updater_toast_shoplist_failed), refresh());
            Files.writeString(file.toPath(), "{\"format\":1,\"timestamp\":\"3\",\"shops\":\"none\"}");
            assertEquals(text(R.string.updater_toast_shoplist_failed), refresh());
        } finally {
            System.setProperty("backend.data", data);
            file.delete();
        }
        assertSame(shipped, ShopListSingleton.getShopSystem());
        assertEquals(0, DownloadService.getLastUpdateMoment(Host.app()));
    }

    @Test
    public void unreachableOrOfflineFails() {
        // With the server stopped the refresh fails; the server is started again so later tests
        // find it running.
        BackendStandIn.stop();
        try {
            assertEquals(text(R.string.updater_toast_shoplist_failed), refresh());
        } finally {
            BackendStandIn.start();
        }
        ConnectivityManager connectivity = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the refresh reports offline, and no update moment is stored.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(text(R.string.updater_toast_offline), refresh());
        assertEquals(0, DownloadService.getLastUpdateMoment(Host.app()));
    }
}
