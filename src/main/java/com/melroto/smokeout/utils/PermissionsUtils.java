package com.melroto.smokeout.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PermissionsUtils {

    /**
     * Returns the given permissions that are not granted, in the given order; empty when all are.
     */
    public static String[] getLackingPermissions(final Context context, final String[] permissions) {
        List<String> lacking = new ArrayList<>();
        for (String permission : permissions) {
            // Context.checkSelfPermission exists only from API 23.
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                lacking.add(permission);
            }
        }
        // A zero-length array lets toArray allocate one of the right size. When nothing is lacking
        // the result is empty, never null.
        return lacking.toArray(new String[0]);
    }
}
