// Stand-in for Google Analytics hit builders: the tracker stand-in drops every hit, so the fields set
// are not kept.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Setters keep nothing and build gives an empty map, unlike Google's builders, whose maps hold the
 * fields set.
 */
public final class HitBuilders {

    private HitBuilders() {
    }

    public static class ScreenViewBuilder {
        public ScreenViewBuilder setCustomDimension(int index, String dimension) {
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>();
        }
    }

    public static class EventBuilder {
        public EventBuilder setCategory(String category) {
            return this;
        }

        public EventBuilder setAction(String action) {
            return this;
        }

        public EventBuilder setLabel(String label) {
            return this;
        }

        public EventBuilder setValue(long value) {
            return this;
        }

        public EventBuilder setCustomDimension(int index, String dimension) {
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>();
        }
    }
}
