// Stand-in for Google Play services analytics: builds a hit's parameters as a map.
package com.google.android.gms.analytics;

import java.util.Map;
import java.util.TreeMap;

/**
 * Keys here are plain names such as type and category, unlike the real builders, which use the
 * library's own parameter keys.
 */
public class HitBuilders {

    public static class AppViewBuilder {
        public Map<String, String> build() {
            Map<String, String> params = new TreeMap<String, String>();
            params.put("type", "screenview");
            return params;
        }
    }

    public static class EventBuilder {
        private final Map<String, String> params = new TreeMap<String, String>();

        public EventBuilder() {
            params.put("type", "event");
        }

        public EventBuilder setCategory(String category) {
            params.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            params.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            params.put("label", label);
            return this;
        }

        public Map<String, String> build() {
            return new TreeMap<String, String>(params);
        }
    }
}
