// Stand-in for Fabric: "starts" kits by logging them under the tag "Fabric".
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/** Starts Fabric kits. */
public final class Fabric {
    private static final Fabric INSTANCE = new Fabric();

    private Fabric() {
    }

    /** Logs "started &lt;kit class name&gt;" for each kit and returns the Fabric instance. */
    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "started " + kit.getClass().getSimpleName());
        }
        return INSTANCE;
    }
}
