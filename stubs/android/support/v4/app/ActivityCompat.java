// Stand-in for the support library's ActivityCompat: hands on to the framework Activity.
package android.support.v4.app;

import android.app.Activity;

/** Activity helpers. */
public class ActivityCompat {

    protected ActivityCompat() {
    }

    /**
     * Asks for {@code permissions} through {@link Activity#requestPermissions}; the answer goes to
     * the activity's onRequestPermissionsResult.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Unlike the support library, this calls the framework method below API 23 as well.
        activity.requestPermissions(permissions, requestCode);
    }
}
