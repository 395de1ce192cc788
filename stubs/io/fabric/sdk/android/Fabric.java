// Stand-in for Fabric: "starts" kits by logging them under the tag "Fabric".
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Starts Fabric kits; one instance per process. */
public final class Fabric {

    private static Fabric sInstance;

    private final List<Kit> mKits = new ArrayList<>();

    private Fabric() {
    }

    /** Logs "started &lt;kit class name&gt;" for each kit and returns the Fabric instance. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (sInstance == null) {
            sInstance = new Fabric();
        }
        for (Kit kit : kits) {
            sInstance.mKits.add(kit);
            Log.i("Fabric", "started " + kit.getClass().getSimpleName());
        }
        return sInstance;
    }
}
