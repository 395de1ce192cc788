// Stand-in for Crashlytics: the crash reporting kit; it reports nothing.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

/** The Crashlytics kit; make it with {@link Builder}. */
public class Crashlytics extends Kit {

    private Crashlytics() {
    }

    /** Builds a {@link Crashlytics} kit. */
    public static class Builder {

        /**
         * The core kit is ignored here; the real builder uses it.
         */
        public Builder core(CrashlyticsCore core) {
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics();
        }
    }
}
