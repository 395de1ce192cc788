// Stand-in for Google Mobile Ads' AdRequest: a request for an ad. There is no ad server here, so
// keywords and test devices go nowhere.
package com.google.android.gms.ads;

/** A request for one ad; make it with {@link Builder}. */
public final class AdRequest {

    private AdRequest() {
    }

    /** Builds an {@link AdRequest}. */
    public static final class Builder {

        public Builder addKeyword(String keyword) {
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
