// Stand-in for AWS Amplify's AnalyticsEvent: a named event with text properties, made with builder().
package com.amplifyframework.analytics;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class AnalyticsEvent {
    private final String name;
    private final Map<String, String> properties;

    private AnalyticsEvent(String name, Map<String, String> properties) {
        this.name = name;
        this.properties = Collections.unmodifiableMap(properties);
    }

    public static Builder builder() { return new Builder(); }

    public String getName() { return name; }

    public Map<String, String> getProperties() { return properties; }

    @Override public String toString() { return "AnalyticsEvent{name=" + name + ", properties=" + properties + "}"; }

    public static final class Builder {
        private String name;
        private final Map<String, String> properties = new LinkedHashMap<>();

        public Builder name(String name) { this.name = name; return this; }

        /**
         * Takes only text values in this stub; Amplify's builder also has overloads for Double,
         * Integer and Boolean values.
         */
        public Builder addProperty(String key, String value) { properties.put(key, value); return this; }

        public AnalyticsEvent build() {
            if (name == null) throw new NullPointerException("name");
            return new AnalyticsEvent(name, properties);
        }
    }
}
