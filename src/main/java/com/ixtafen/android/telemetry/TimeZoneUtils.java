package com.ixtafen.android.telemetry;

import android.icu.util.TimeZone;

/** Maps a time zone id to the country it belongs to. */
final class TimeZoneUtils {
    private TimeZoneUtils() {
    }

    /** The two-letter country of the zone, e.g. "America/Toronto" gives "CA"; null if it has none. */
    static String zoneIdToCountryCode(String zoneId) {
        if (zoneId == null || zoneId.isEmpty()) return null;
        try {
            String region = TimeZone.getRegion(zoneId);
            return "001".equals(region) ? null : region;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
