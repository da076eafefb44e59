/*
 * Stand-in for a TikTok event: its name, optional event id and properties, printed by toString.
 */
package com.tiktok.appevents.base;

import java.util.LinkedHashMap;
import java.util.Map;

public class TTBaseEvent {
    private final String name;
    private final String eventId;
    private final Map<String, Object> properties;

    private TTBaseEvent(String name, String eventId, Map<String, Object> properties) {
        this.name = name;
        this.eventId = eventId;
        this.properties = properties;
    }

    public static Builder newBuilder(String name) { return new Builder(name, null); }

    public static Builder newBuilder(String name, String eventId) { return new Builder(name, eventId); }

    @Override
    public String toString() {
        return name + (eventId == null ? "" : " eventId:" + eventId) + (properties.isEmpty() ? "" : " " + properties);
    }

    public static class Builder {
        private final String name;
        private final String eventId;
        private final Map<String, Object> properties = new LinkedHashMap<>();

        Builder(String name, String eventId) {
            this.name = name;
            this.eventId = eventId;
        }

        public Builder addProperty(String key, Object value) { properties.put(key, value); return this; }

        public TTBaseEvent build() { return new TTBaseEvent(name, eventId, properties); }
    }
}
