package com.melroto.smokeout;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.melroto.smokeout.activities.Activity_CheckPlayServices;
import com.melroto.smokeout.activities.Activity_Main;
import com.melroto.smokeout.fragments.Fragment_Map;
import com.melroto.smokeout.updates.DownloadService;
import com.google.android.gms.maps.GoogleMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part for the tests and the starter: a device with Play services, the app started from
 * its launcher, and the services that it starts run.
 */
public final class Host {

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void installPlayServices() {
        PackageInfo info = new PackageInfo();
        // Robolectric's package manager has no Play services package, and without it the gate
        // shows an error and stays.
        info.packageName = "com.google.android.gms";
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /**
     * Starts the launcher activity, as the manifest's launcher intent names it, and the main screen
     * that it starts.
     */
    public static ActivityController<Activity_Main> launch() {
        installPlayServices();
        // The manifest's launcher intent, which StartTest checks names Activity_CheckPlayServices.
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity_CheckPlayServices gate = Robolectric.buildActivity(Activity_CheckPlayServices.class, launcher).setup().get();
        // Robolectric only records the activity the gate starts, so the main screen is built by
        // hand from that intent.
        Intent next = shadowOf(gate).getNextStartedActivity();
        ActivityController<Activity_Main> main = Robolectric.buildActivity(Activity_Main.class, next).setup();
        // Runs the main-looper work that setup posted.
        idle();
        return main;
    }

    public static Fragment_Map mapFragment(Activity_Main main) {
        return (Fragment_Map) main.getFragmentManager().findFragmentById(R.id.map);
    }

    public static GoogleMap map(Activity_Main main) {
        // An array so the lambda can assign the value. It stays null if the callback never runs
        // during idle().
        GoogleMap[] map = new GoogleMap[1];
        mapFragment(main).getMapAsync(m -> map[0] = m);
        idle();
        return map[0];
    }

    /**
     * Runs the services that the app asked to start, as Android would.
     */
    public static void runStartedServices() {
        Intent intent;
        // Robolectric records started services without running them. The loop also runs services
        // started while another one is handled.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            Robolectric.buildIntentService(DownloadService.class, intent).create().handleIntent();
        }
        idle();
    }

    public static void idle() {
        // Runs every task queued on the main looper, such as posts and broadcasts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
