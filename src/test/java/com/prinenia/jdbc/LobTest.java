/*
 * Checks the LOB objects handed out for bytea, text and large-object oid columns: their classes,
 * searching and substring reads, and how changes made through them are kept. The first test edits
 * LOBs of an updatable result set, then queries again to see what reached the table. The second
 * copies LOBs read from one row into another through a prepared statement, inside a transaction it
 * rolls back at the end.
 */
package com.prinenia.jdbc;

import org.junit.jupiter.api.Test;

import java.io.OutputStream;
import java.io.Writer;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import static org.junit.jupiter.api.Assertions.*;

class LobTest {

    @Test
    void lobsAreReadChangedAndWrittenBack() throws Exception {
        try (Connection conn = DriverManager.getConnection("jdbc:kingbase8://127.0.0.1:54321/nacos", "nacos", "nacos");
             Statement st = conn.createStatement()) {
            st.execute("drop table if exists kb_lob; create table kb_lob(id int primary key, b bytea, t text)");
            st.execute("insert into kb_lob values (1, 'hello world', 'hello world')");
            ResultSet rs = st.executeQuery("select b, t from kb_lob");
            assertTrue(rs.next());
            Blob blob = rs.getBlob(1);
            assertTrue(blob instanceof EsBlob);
            assertEquals(11, blob.length());
            // Positions are 1-based: world starts at the seventh byte of hello world.
            assertEquals(7, blob.position("world".getBytes(), 1));
            Clob clob = rs.getClob("t");
            assertTrue(clob instanceof EsClob);
            assertEquals(7, clob.position("world", 1));
            assertEquals("world", rs.getNClob(2).getSubString(7, 5));
            assertTrue(rs.getNClob(2) instanceof EsNClob);
            // a read-only result set's LOB changes in memory only
            blob.setBytes(1, "HELLO".getBytes());
            assertEquals("HELLO", new String(blob.getBytes(1, 5)));

            // Through an updatable result set each LOB change reaches the table without any
            // updateRow, as the later query shows.
            Statement up = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
            rs = up.executeQuery("select id, b, t from kb_lob");
            assertTrue(rs.next());
            blob = rs.getBlob("b");
            assertEquals("hello world", new String(blob.getBytes(1, 11)));
            // Traced: hello world, then WORLD at 7 and !! at 12 give hello WORLD!!, truncating to
            // 5 gives hello, and ? at 6 gives hello?.
            blob.setBytes(7, "WORLD".getBytes());
            try (OutputStream out = blob.setBinaryStream(12)) {
                out.write("!!".getBytes());
            }
            assertEquals("hello WORLD!!", new String(blob.getBytes(1, 13)));
            blob.truncate(5);
            blob.setBytes(6, "?".getBytes());
            clob = rs.getClob("t");
            // Traced: HELLO world, then ? at 12, truncating back to 11 characters, then ! at 12
            // ends as HELLO world!.
            clob.setString(1, "HELLO");
            try (Writer out = clob.setCharacterStream(12)) {
                out.write("?");
            }
            clob.truncate(11);
            try (OutputStream out = clob.setAsciiStream(12)) {
                out.write("!".getBytes());
            }
            rs = st.executeQuery("select b, t from kb_lob");
            assertTrue(rs.next());
            assertEquals("hello?", new String(rs.getBytes(1)));
            assertEquals("HELLO world!", rs.getString(2));
            st.execute("drop table kb_lob");
        }
    }

    @Test
    void largeObjectsAndLobsReadBackAreCopiedToAnotherRow() throws Exception {
        try (Connection conn = DriverManager.getConnection("jdbc:kingbase8://127.0.0.1:54321/nacos", "nacos", "nacos");
             Statement st = conn.createStatement()) {
            // Autocommit is off so the closing rollback discards the table and both rows;
            // lo_from_bytea(0, ...) creates each large object with a server-chosen oid.
            conn.setAutoCommit(false);
            st.execute("drop table if exists kb_large_object; create table kb_large_object(id int, b bytea, t text, lb oid, lt oid)");
            st.execute("insert into kb_large_object values (1, 'bytes', 'text', lo_from_bytea(0, 'large bytes'), lo_from_bytea(0, 'large text'))");
            ResultSet rs = st.executeQuery("select b, t, lb, lt from kb_large_object");
            assertTrue(rs.next());
            // oid columns read as Blob or Clob give the same classes, holding the large object's
            // content.
            Blob largeBlob = rs.getBlob(3);
            assertTrue(largeBlob instanceof EsBlob);
            assertEquals("large bytes", new String(largeBlob.getBytes(1, 11)));
            Clob largeClob = rs.getClob(4);
            assertTrue(largeClob instanceof EsClob);
            assertEquals("large text", largeClob.getSubString(1, 10));
            try (PreparedStatement ps = conn.prepareStatement("insert into kb_large_object values (2, ?, ?, ?, ?)")) {
                // The first row's LOBs, large-object ones included, are passed as parameters;
                // reading row 2 back shows their content was copied.
                ps.setBlob(1, rs.getBlob(1));
                ps.setClob(2, rs.getClob(2));
                ps.setBlob(3, largeBlob);
                ps.setClob(4, largeClob);
                assertEquals(1, ps.executeUpdate());
            }
            rs = st.executeQuery("select b, t, lb, lt from kb_large_object where id = 2");
            assertTrue(rs.next());
            assertEquals("bytes", new String(rs.getBytes(1)));
            assertEquals("text", rs.getString(2));
            assertEquals("large bytes", new String(rs.getBlob(3).getBytes(1, 11)));
            assertEquals("large text", rs.getClob(4).getSubString(1, 10));
            conn.rollback();
        }
    }
}
