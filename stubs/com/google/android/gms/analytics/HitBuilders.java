// Stand-in for Google Analytics (com.google.android.gms.analytics): the hit builders, each
// building the parameter map that Tracker.send takes.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders for screen-view and event hits, using the Measurement Protocol parameter names.
 */
public class HitBuilders {

    public static class ScreenViewBuilder {
        private final Map<String, String> mParams = new HashMap<>();

        public ScreenViewBuilder() {
            mParams.put("&t", "screenview");
        }

        public Map<String, String> build() {
            return new HashMap<>(mParams);
        }
    }

    public static class EventBuilder {
        private final Map<String, String> mParams = new HashMap<>();

        public EventBuilder() {
            mParams.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            mParams.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mParams.put("&ea", action);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(mParams);
        }
    }
}
