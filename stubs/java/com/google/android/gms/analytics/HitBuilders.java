/*
 * Collects hit fields into plain maps under readable keys such as "type" and "category", whereas
 * the real analytics builders use Measurement Protocol keys such as "&t" and "&ec".
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics hit builders: each builder collects its fields into the map that
 * Tracker.send logs.
 */
public class HitBuilders {

    public static class EventBuilder {
        private final Map<String, String> mMap = new HashMap<>();

        public EventBuilder() {
            mMap.put("type", "event");
        }

        public EventBuilder setCategory(String category) {
            mMap.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mMap.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            mMap.put("label", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(mMap);
        }
    }

    public static class ExceptionBuilder {
        private final Map<String, String> mMap = new HashMap<>();

        public ExceptionBuilder() {
            mMap.put("type", "exception");
        }

        public ExceptionBuilder setDescription(String description) {
            mMap.put("description", description);
            return this;
        }

        public ExceptionBuilder setFatal(boolean fatal) {
            mMap.put("fatal", String.valueOf(fatal));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(mMap);
        }
    }

    public static class ScreenViewBuilder {
        private final Map<String, String> mMap = new HashMap<>();

        public ScreenViewBuilder() {
            mMap.put("type", "screenview");
        }

        public ScreenViewBuilder setCustomDimension(int index, String dimension) {
            mMap.put("cd" + index, dimension);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(mMap);
        }
    }
}
