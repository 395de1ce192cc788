// Stand-in for Google Play services' GoogleApiClient: only the connection callback interface.
package com.google.android.gms.common.api;

import android.os.Bundle;

/** Client for Google Play services APIs; here only its callback interface is used. */
public abstract class GoogleApiClient {

    /** Told when the client connects to or loses Google Play services. */
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }
}
