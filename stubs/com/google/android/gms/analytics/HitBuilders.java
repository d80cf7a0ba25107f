/**
 * Stand-in for Google Analytics' HitBuilders: build a hit as a map of its fields.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("type", "screenview");
            return hit;
        }
    }

    public static class EventBuilder {
        private final Map<String, String> hit = new HashMap<>();

        public EventBuilder() {
            hit.put("type", "event");
        }

        /**
         * Returns nothing here, unlike the library's builders, which return themselves for
         * chaining.
         */
        public void setCategory(String category) {
            hit.put("category", category);
        }

        public void set(String name, String value) {
            hit.put(name, value);
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }
}
