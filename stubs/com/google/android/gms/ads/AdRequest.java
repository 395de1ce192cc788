// Stand-in for Google Mobile Ads' AdRequest: a request for an ad with its keywords and test devices.
package com.google.android.gms.ads;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** A request for one ad; make it with {@link Builder}. */
public final class AdRequest {

    private final Set<String> mKeywords;
    private final Set<String> mTestDevices;

    private AdRequest(Builder builder) {
        mKeywords = Collections.unmodifiableSet(new LinkedHashSet<>(builder.mKeywords));
        mTestDevices = Collections.unmodifiableSet(new LinkedHashSet<>(builder.mTestDevices));
    }

    /** Collects keywords and test device ids for an {@link AdRequest}. */
    public static final class Builder {

        private final Set<String> mKeywords = new LinkedHashSet<>();
        private final Set<String> mTestDevices = new LinkedHashSet<>();

        public Builder addKeyword(String keyword) {
            mKeywords.add(keyword);
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            mTestDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
