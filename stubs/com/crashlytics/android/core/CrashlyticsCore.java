// Stand-in for Crashlytics' CrashlyticsCore: the core crash reporting kit; it reports nothing.
package com.crashlytics.android.core;

import io.fabric.sdk.android.Kit;

/** The Crashlytics core kit; make it with {@link Builder}. */
public class CrashlyticsCore extends Kit {

    private CrashlyticsCore() {
    }

    /** Builds a {@link CrashlyticsCore}. */
    public static class Builder {

        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
