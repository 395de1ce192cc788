/*
 * Acts as a gate before the main screen: on create it asks Google Play services whether they are
 * usable. When they are, it starts Activity_Main and finishes itself so Back does not return here.
 * When they are not, it stays open, showing the library's resolution dialog only if the error is
 * one the user can fix.
 */
package com.melroto.smokeout.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class Activity_CheckPlayServices extends Activity {
    private static final int REQUEST_GETPLAY = 1;
    private boolean logged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkAvailability();
    }

    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                // The dialog starts its resolution with request code REQUEST_GETPLAY.
                apiAvailability.getErrorDialog(this, resultCode, REQUEST_GETPLAY)
                               .show();
            }
            return false;
        }
        return true;
    }

    private void checkAvailability() {
        if (checkPlayServices()) {
            continueToApp();
        }
    }

    private void continueToApp()
    {
        Intent intent = new Intent(this, Activity_Main.class);
        startActivity(intent);
        // Finishing removes this gate from the back stack.
        finish();
    }
}
