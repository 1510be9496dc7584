/*
 * Checks that KBTime and KBTimestamp count their calendar in equals and hashCode, and that clone
 * gives the copy its own, equal Calendar object.
 */
package com.prinenia.util;

import org.junit.jupiter.api.Test;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.jupiter.api.Assertions.*;

class KBTimeTest {

    @Test
    void timeAndTimestampKeepTheirCalendar() {
        Calendar shanghai = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Same instant in another zone, so only the time zone separates the UTC objects from the
        // Shanghai ones.
        utc.setTimeInMillis(shanghai.getTimeInMillis());

        KBTime time = new KBTime(3_600_000L, shanghai);
        assertEquals(time, new KBTime(3_600_000L, (Calendar) shanghai.clone()));
        assertEquals(time.hashCode(), new KBTime(3_600_000L, (Calendar) shanghai.clone()).hashCode());
        assertNotEquals(time, new KBTime(3_600_000L, utc));
        // A KBTime built without a calendar is not equal to one holding the Shanghai calendar.
        assertNotEquals(time, new KBTime(3_600_000L));
        KBTime timeCopy = (KBTime) time.clone();
        assertEquals(time, timeCopy);
        // The clone's calendar is a different object from the one passed to the constructor.
        assertNotSame(shanghai, timeCopy.getCalendar());

        KBTimestamp stamp = new KBTimestamp(1_700_000_000_000L, shanghai);
        assertEquals(stamp, new KBTimestamp(1_700_000_000_000L, (Calendar) shanghai.clone()));
        assertEquals(stamp.hashCode(), new KBTimestamp(1_700_000_000_000L, (Calendar) shanghai.clone()).hashCode());
        assertNotEquals(stamp, new KBTimestamp(1_700_000_000_000L, utc));
        KBTimestamp stampCopy = (KBTimestamp) stamp.clone();
        assertEquals(stamp, stampCopy);
        assertNotSame(shanghai, stampCopy.getCalendar());
        assertEquals(shanghai, stampCopy.getCalendar());
    }
}
