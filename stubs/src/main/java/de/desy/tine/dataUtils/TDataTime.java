/*
 * Stand-in for the TINE client library's time stamps: data times in seconds, long time stamps in
 * milliseconds, text in ISO-8601 at this machine's time zone.
 */
package de.desy.tine.dataUtils;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;

public final class TDataTime {

    /** Reads epoch seconds or an ISO-8601 local time in any case; 0 where it is neither. */
    public static double getDataTimeStamp(String time) {
        try {
            return Double.parseDouble(time);
        } catch (NumberFormatException x) {
        }
        try {
            return LocalDateTime.parse(time.toUpperCase()).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() / 1000.0;
        } catch (DateTimeParseException x) {
            return 0;
        }
    }

    public static double nowInSeconds() {
        return System.currentTimeMillis() / 1000.0;
    }

    public static long getLongDataTimeStamp(double seconds) {
        return Math.round(seconds * 1000);
    }

    public static String toString(long millis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()).toString();
    }
}
