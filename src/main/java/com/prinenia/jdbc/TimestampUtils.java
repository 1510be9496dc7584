/*
 * Extends pgjdbc's TimestampUtils and passes the double-storage flag and the time-zone provider
 * unchanged to its constructor.
 */
package com.prinenia.jdbc;

import org.postgresql.core.Provider;

import java.util.TimeZone;

/**
 * Converts date/time values: pgjdbc's.
 */
public class TimestampUtils extends org.postgresql.jdbc.TimestampUtils {
    public TimestampUtils(boolean usesDouble, Provider<TimeZone> timeZoneProvider) {
        super(usesDouble, timeZoneProvider);
    }
}
