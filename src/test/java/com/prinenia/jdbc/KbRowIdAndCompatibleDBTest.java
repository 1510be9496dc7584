/*
 * Checks the value semantics of KbRowId and the compatibility-mode checks in CompatibleDB, with no
 * server.
 */
package com.prinenia.jdbc;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class KbRowIdAndCompatibleDBTest {

    @Test
    void rowIdEqualityHashAndBytes() {
        KbRowId rowId = new KbRowId(16384, "AAAAAAAAAAE=");
        // Equality and hash use both the number and the string, so a row id made from the string
        // alone differs from one that also has the number.
        assertEquals(rowId, new KbRowId(16384, "AAAAAAAAAAE="));
        assertEquals(rowId.hashCode(), new KbRowId(16384, "AAAAAAAAAAE=").hashCode());
        assertNotEquals(rowId, new KbRowId(16385, "AAAAAAAAAAE="));
        assertNotEquals(rowId, new KbRowId(16384, "AAAAAAAAAAI="));
        assertNotEquals(rowId, new KbRowId("AAAAAAAAAAE="));
        assertEquals(new KbRowId("x"), new KbRowId("x"));
        assertEquals(new KbRowId("x").hashCode(), new KbRowId("x").hashCode());
        // getBytes gives the string's own bytes.
        assertArrayEquals("AAAAAAAAAAE=".getBytes(), rowId.getBytes());
    }

    @Test
    void compatibilityLevels() {
        // Mode names match regardless of case.
        assertTrue(CompatibleDB.oracle("ORACLE"));
        assertTrue(CompatibleDB.mysql("MySQL"));
        assertTrue(CompatibleDB.sqlserver("sqlserver"));
        assertTrue(CompatibleDB.pg("pg"));
        assertFalse(CompatibleDB.notPg("PG"));
        for (String other : new String[] {"oracle", "mysql", "sqlserver"}) {
            assertFalse(CompatibleDB.pg(other));
            assertTrue(CompatibleDB.notPg(other));
        }
        assertFalse(CompatibleDB.mysql("pg"));
        // Null, empty and blank modes all count as pg.
        for (String empty : new String[] {null, "", "  "}) {
            assertTrue(CompatibleDB.pg(empty));
            assertFalse(CompatibleDB.notPg(empty));
        }
    }
}
