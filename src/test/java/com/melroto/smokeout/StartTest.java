/*
 * Covers both start paths. With Play services installed through Host.launch, the launcher gate
 * leads to Activity_Main, showing the shop list present at start with one marker per shop. Without
 * Play services, the gate shows an error dialog, starts nothing and stays open.
 */
package com.melroto.smokeout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.melroto.smokeout.activities.Activity_CheckPlayServices;
import com.melroto.smokeout.activities.Activity_Main;
import com.melroto.smokeout.data.ShopListSingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensTheMapWithTheShippedShops() {
        // Checks that the manifest's launcher is the Play services gate, not the main screen.
        assertEquals(Activity_CheckPlayServices.class.getName(), Host.app().getPackageManager()
                .getLaunchIntentForPackage(Host.app().getPackageName()).getComponent().getClassName());

        Activity_Main main = Host.launch().get();

        // No started services are run here, so these are the values present right after launch.
        assertEquals("20261101120000", ShopListSingleton.getShopSystem().mTimestamp);
        assertEquals(5, ShopListSingleton.getShopSystem().mShops.size());
        assertEquals(5, Host.map(main).getMarkers().size());
    }

    @Test
    public void withoutPlayServicesTheGateShowsTheErrorAndStays() {
        // Built without installPlayServices, so the gate finds no Play services package.
        Activity_CheckPlayServices gate = Robolectric.buildActivity(Activity_CheckPlayServices.class).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // null means the gate started no activity.
        assertNull(shadowOf(gate).getNextStartedActivity());
        assertFalse(gate.isFinishing());
    }
}
