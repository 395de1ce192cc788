/*
 * Builds AdMob requests that can be filled with keywords and test-device ids taken from a
 * MetaDataGenerator.
 */
package com.melroto.smokeout.utils;

import com.google.android.gms.ads.AdRequest;

import java.util.Set;

public class AdManager {
    private static final boolean USE_USER_KEYWORDS = false;
    private static final boolean USE_TEST_DEVICES = false;

    private final MetaDataGenerator mGenerator;

    public AdManager(final MetaDataGenerator metaDataGenerator) {
        mGenerator = metaDataGenerator;
    }



    /**
     * Each list is read only when its compile-time flag is true; with both flags false, as set
     * here, the generator is not consulted and a bare request is built.
     */
    public AdRequest getAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();

        if (USE_USER_KEYWORDS) {
            for (String keyword : mGenerator.getKeywords()) {
                builder.addKeyword(keyword);
            }
        }
        if (USE_TEST_DEVICES) {
            for (String deviceId : mGenerator.getTestDevices()) {
                builder.addTestDevice(deviceId);
            }
        }
        return builder.build();
    }

    public interface MetaDataGenerator {
        Set<String> getKeywords();
        Set<String> getTestDevices();
    }
}
