// Stand-in for Google Analytics' HitBuilders: builds hits as plain string maps.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/** Builders for analytics hits. */
public final class HitBuilders {

    private HitBuilders() {
    }

    /**
     * Builds an event hit: a map with the keys category, action, label and value, in that order.
     * Unset strings are null; an unset value is "0".
     */
    public static class EventBuilder {

        private String mCategory;
        private String mAction;
        private String mLabel;
        private long mValue;

        public EventBuilder setCategory(String category) {
            mCategory = category;
            return this;
        }

        public EventBuilder setAction(String action) {
            mAction = action;
            return this;
        }

        public EventBuilder setLabel(String label) {
            mLabel = label;
            return this;
        }

        public EventBuilder setValue(long value) {
            mValue = value;
            return this;
        }

        public Map<String, String> build() {
            // Plain key names here; the real builder uses measurement protocol keys such as "&ec".
            Map<String, String> hit = new LinkedHashMap<>();
            hit.put("category", mCategory);
            hit.put("action", mAction);
            hit.put("label", mLabel);
            hit.put("value", Long.toString(mValue));
            return hit;
        }
    }
}
