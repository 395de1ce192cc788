/*
 * Robolectric tests for the map fragment of the main screen: markers, the selection popup, camera
 * framing, location permission and following, plus BetterLocationHandler and distance formatting.
 * Map tests launch the main activity through Host, drive the GoogleMap with marker and map clicks,
 * and feed fixes through the shadow LocationManager. Delayed work only runs once the main looper
 * is idled, so steps that post work are followed by idle() before asserting. Shop data comes from
 * ShopListSingleton, so expected texts and positions are read from the same list the map shows.
 */
package com.melroto.smokeout.fragments;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.melroto.smokeout.Host;
import com.melroto.smokeout.R;
import com.melroto.smokeout.activities.Activity_Main;
import com.melroto.smokeout.activities.Activity_Preferences;
import com.melroto.smokeout.application.Application_Smokeout;
import com.melroto.smokeout.data.ShopListSingleton;
import com.melroto.smokeout.pojo.Shop;
import com.melroto.smokeout.utils.BetterLocationHandler;
import com.melroto.smokeout.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /**
     * Marker icons are compared by equality with these two descriptors to tell selected from
     * unselected markers.
     */
    private static final BitmapDescriptor SELECTED = BitmapDescriptorFactory.fromResource(R.drawable.shopicon_selected);
    private static final BitmapDescriptor UNSELECTED = BitmapDescriptorFactory.fromResource(R.drawable.shopicon_unselected);

    private static Shop shop(int i) {
        return ShopListSingleton.getShopSystem().mShops.get(i);
    }

    /**
     * Advancing the main looper five seconds runs posted and delayed work, such as popup removal
     * and location callbacks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    private static String popupText(Activity_Main main, int id) {
        return ((TextView) Host.mapFragment(main).getView().findViewById(id)).getText().toString();
    }

    /**
     * Builds a GPS fix stamped with the current wall and elapsed time; an accuracy of zero or
     * below leaves the accuracy unset, which keepsOnlyBetterLocations uses for its no-accuracy
     * case.
     */
    private static Location fix(double lat, double lng, float accuracy) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        if (accuracy > 0) {
            l.setAccuracy(accuracy);
        }
        return l;
    }

    @Test
    public void showsMarkersNetherlandsAndHintOnce() {
        Activity_Main main = Host.launch().get();
        GoogleMap map = Host.map(main);
        assertEquals(ShopListSingleton.getShopSystem().mShops.size(), map.getMarkers().size());
        // Without a user location the camera frames these fixed bounds.
        assertEquals(new LatLngBounds(new LatLng(50.7310142790, 3.3466582298), new LatLng(53.6098874162, 7.2565765381)),
                map.getCamera().getBounds());

        // The first launch shows a hint dialog; closing it must store that it has been shown.
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        hint.findViewById(R.id.dlg_contact_close_button).performClick();
        Host.idle();
        assertFalse(hint.isShowing());
        assertTrue(Activity_Preferences.getHasContactDialogPopupBeenShown(main));

        // A second launch must not show the hint again, so the count of shown dialogs stays at
        // one.
        Host.launch();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void selectsSwapsAndClosesPopup() {
        Activity_Main main = Host.launch().get();
        GoogleMap map = Host.map(main);
        Marker first = map.getMarkers().get(0);
        Marker second = map.getMarkers().get(1);

        assertTrue(map.clickMarker(first));
        assertEquals(SELECTED, first.getIcon());
        assertEquals(shop(0).mName, popupText(main, R.id.map_popup_shopname));
        assertEquals(shop(0).mAddress, popupText(main, R.id.map_popup_shopaddress));
        assertEquals(shop(0).mTown, popupText(main, R.id.map_popup_shoptown));

        // Selecting another marker moves the highlight; idling lets the swap finish before
        // checking icons.
        map.clickMarker(second);
        idle();
        assertEquals(UNSELECTED, first.getIcon());
        assertEquals(SELECTED, second.getIcon());
        assertEquals(shop(1).mName, popupText(main, R.id.map_popup_shopname));

        // A click on empty map clears the selection and removes the popup views from the fragment.
        map.clickMap(new LatLng(52, 5));
        idle();
        assertNull(Host.mapFragment(main).getView().findViewById(R.id.map_popup_shopname));
        assertEquals(UNSELECTED, second.getIcon());

        // Two quick selections followed by a map click must still leave no popup behind.
        map.clickMarker(first);
        map.clickMarker(second);
        map.clickMap(new LatLng(52, 5));
        idle();
        assertNull(Host.mapFragment(main).getView().findViewById(R.id.map_popup_shopname));
    }

    @Test
    public void navigatesToSelectedShop() {
        // Registers an app that handles geo: view intents, so the navigation choice has a target
        // to resolve.
        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "maps";
        maps.activityInfo.name = "Maps";
        shadowOf(Host.app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0")), maps);
        Activity_Main main = Host.launch().get();
        GoogleMap map = Host.map(main);
        map.clickMarker(map.getMarkers().get(1));

        // The popup is the parent of the shop name view; clicking it opens a dialog whose first
        // item sends the shop to a maps app.
        View popup = (View) Host.mapFragment(main).getView().findViewById(R.id.map_popup_shopname).getParent();
        popup.performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        // Only the data URI is compared, since the started intent's component depends on what
        // resolved.
        assertEquals(Utils.getSendToMapsIntent(shop(1)).getData(), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void followsUserUntilTouched() {
        shadowOf(Host.app()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        Activity_Main main = Host.launch().get();
        GoogleMap map = Host.map(main);
        LocationManager lm = main.getSystemService(LocationManager.class);
        Shop shop = shop(0);

        // User fix 0.001 degrees north-east of the first shop, with accuracy 20 m.
        shadowOf(lm).simulateLocation(fix(shop.mLatitude + 0.001, shop.mLongitude + 0.001, 20));
        idle();
        CameraUpdate camera = map.getCamera();
        // The camera frames user and shop with 100 padding: southwest is the shop, and the
        // northeast latitude is shop plus 0.002, so the bounds are centred on the user at shop
        // plus 0.001.
        assertEquals(100, camera.getPadding());
        assertEquals(shop.getLocation(), camera.getBounds().southwest);
        assertEquals(shop.mLatitude + 0.002, camera.getBounds().northeast.latitude, 1e-9);
        assertEquals(new LatLng(shop.mLatitude + 0.001, shop.mLongitude + 0.001),
                ((Application_Smokeout) main.getApplication()).getLastKnownLatLng());

        // A touch-down on the map stops following: the next fix still updates the last known
        // position, but the camera update object stays the same.
        main.findViewById(R.id.map).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(lm).simulateLocation(fix(shop.mLatitude - 0.001, shop.mLongitude - 0.001, 5));
        idle();
        assertSame(camera, map.getCamera());
        assertEquals(new LatLng(shop.mLatitude - 0.001, shop.mLongitude - 0.001),
                ((Application_Smokeout) main.getApplication()).getLastKnownLatLng());

        // The center button frames again around the new position at shop minus 0.001, so the shop
        // becomes the northeast corner.
        main.findViewById(R.id.layout_center_user_imageview).performClick();
        assertEquals(shop.getLocation(), map.getCamera().getBounds().northeast);
    }

    @Test
    public void centerButtonFramesSelectedShopAndUser() {
        shadowOf(Host.app()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        // Saved before launch so the popup formats distances in imperial units.
        Utils.savePreference(Host.app(), Host.app().getString(R.string.preferences_measurement_system_key), "imperial");
        Activity_Main main = Host.launch().get();
        GoogleMap map = Host.map(main);
        View center = main.findViewById(R.id.layout_center_user_imageview);
        map.clickMarker(map.getMarkers().get(1));
        // Center is pressed with a shop selected but before any fix has arrived.
        center.performClick();

        Shop shop = shop(1);
        // 0.001 degrees of latitude is about 111 m, about 364 ft, which the formatter shows as
        // "360 ft".
        shadowOf(main.getSystemService(LocationManager.class)).simulateLocation(fix(shop.mLatitude + 0.001, shop.mLongitude, 10));
        idle();
        assertEquals("360 ft", popupText(main, R.id.map_popup_distance));
        center.performClick();
        // With a shop selected, centering frames that shop and the user; the user is due north, so
        // the shop is the southwest corner.
        assertEquals(100, map.getCamera().getPadding());
        assertEquals(shop.getLocation(), map.getCamera().getBounds().southwest);
    }

    @Test
    public void asksForLocationOnceAndAgainFromCenterButton() {
        ActivityController<Activity_Main> controller = Host.launch();
        Activity_Main main = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The first launch asks for location permission with request code 101.
        assertEquals(101, request.requestCode);

        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // After a denial the activity records that it asked and does not ask again on resume, so
        // the last request is the same object.
        main.onRequestPermissionsResult(101, request.requestedPermissions, denied);
        assertTrue(Activity_Preferences.getHasAskedForLocationPermissions(main));
        controller.pause().resume();
        assertSame(request, shadowOf(main).getLastRequestedPermission());

        // The center button asks again even after a denial.
        main.findViewById(R.id.layout_center_user_imageview).performClick();
        assertNotSame(request, shadowOf(main).getLastRequestedPermission());
        assertEquals(101, shadowOf(main).getLastRequestedPermission().requestCode);

        shadowOf(Host.app()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        // new int[2] holds two zeros, which equals PERMISSION_GRANTED, so the map must switch on
        // its my-location layer.
        main.onRequestPermissionsResult(101, request.requestedPermissions, new int[2]);
        assertTrue(Host.map(main).isMyLocationEnabled());
    }

    @Test
    public void keepsOnlyBetterLocations() {
        List<Location> accepted = new ArrayList<>();
        BetterLocationHandler handler = new BetterLocationHandler(accepted::add);
        Location first = fix(52, 5, 30);
        handler.receiveNewLocation(first);
        handler.receiveNewLocation(fix(52, 5, 40));
        Location better = fix(52, 5, 10);
        better.setTime(better.getTime() - 30000);
        handler.receiveNewLocation(better);
        Location unknown = fix(52, 5, 0);
        handler.receiveNewLocation(unknown);
        assertEquals(50, unknown.getAccuracy(), 0);
        Location aged = fix(52, 5, 39);
        handler.receiveNewLocation(aged);
        assertEquals(List.of(first, better, aged), accepted);
        assertSame(aged, handler.getCurrentBestLocation());
    }

    @Test
    public void formatsDistances() {
        String[] metric = {"0 m", "980 m", "990 m", "1,0 km", "2,5 km", "10,0 km", "10 km", "12 km"};
        int[] meters = {5, 987, 999, 1000, 2500, 9999, 10000, 12345};
        for (int i = 0; i < meters.length; i++) {
            assertEquals(metric[i], Utils.getDistanceString(meters[i], Utils.MeasurementSystem.Metric));
        }
        String[] imperial = {"320 ft", "520 ft", "0.1 mi", "0.2 mi", "10.0 mi", "10 mi", "12 mi"};
        int[] meters2 = {100, 160, 161, 400, 16093, 16094, 20000};
        for (int i = 0; i < meters2.length; i++) {
            assertEquals(imperial[i], Utils.getDistanceString(meters2[i], Utils.MeasurementSystem.Imperial));
        }
    }
}
