/*
 * Checks DSInterval, which converts day-to-second interval text to a byte form and back, tells
 * whether a string has that form, and rejects parts out of range.
 */
package com.prinenia.jdbc;

import org.junit.jupiter.api.Test;

import java.sql.SQLException;

import static org.junit.jupiter.api.Assertions.*;

class DSIntervalTest {

    @Test
    void textToBytesAndBack() throws SQLException {
        byte[] bytes = DSInterval.toBytes("1 02:03:04.5");
        assertArrayEquals(new byte[] {(byte) 0x80, 0, 0, 1, 62, 63, 64, (byte) 0x9D, (byte) 0xCD, 0x65, 0x00}, bytes);
        // Printing drops leading zeros of hours, minutes and seconds and keeps at least one
        // fraction digit, so 02:03:04.5 prints as 2:3:4.5.
        assertEquals("1 2:3:4.5", new DSInterval(bytes).toString());
        assertEquals("-3 4:5:6.000000007", DSInterval.toString(DSInterval.toBytes("-3 04:05:06.000000007")));
        assertEquals("0 0:0:0.0", new DSInterval().toString());

        DSInterval interval = new DSInterval("+12 23:59:59");
        assertEquals("12 23:59:59.0", interval.getValue());
        // A negative zero day keeps its sign, while a leading + is dropped.
        interval.setValue("-0 01:00:00.25");
        assertEquals("-0 1:0:0.25", interval.toString());
        assertEquals("-0 1:0:0.25", interval.getValue());
    }

    @Test
    void isDSInterval() {
        assertTrue(DSInterval.isDSInterval("1 02:03:04"));
        assertTrue(DSInterval.isDSInterval("-1 02:03:04.5"));
        assertFalse(DSInterval.isDSInterval("1-2"));
        assertFalse(DSInterval.isDSInterval("1 02:03:04+1"));
    }

    @Test
    void limitsRejected() {
        // Hour 24, minute or second 60, a ten-digit day, ten fraction digits and a missing seconds
        // part each throw; nine fraction digits pass, as the earlier test shows.
        String[] bad = {"1 24:00:00", "1 00:60:00", "1 00:00:60", "1234567890 00:00:00", "1 00:00:00.1234567890", "1 00:00"};
        for (String value : bad) {
            assertThrows(NumberFormatException.class, () -> DSInterval.toBytes(value), value);
        }
    }
}
