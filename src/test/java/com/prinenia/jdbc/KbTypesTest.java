/*
 * Writes and reads typed values through one live connection, opened before all tests and closed
 * after all of them. One test round-trips geometric objects through setObject and getObject. The
 * other checks column metadata for common types and TypeInfo lookups by oid, name and type
 * modifier. Each test drops its own table at the end.
 */
package com.prinenia.jdbc;

import com.prinenia.core.BaseConnection;
import com.prinenia.core.TypeInfo;
import com.prinenia.geometric.KBbox;
import com.prinenia.geometric.KBcircle;
import com.prinenia.geometric.KBline;
import com.prinenia.geometric.KBlseg;
import com.prinenia.geometric.KBpoint;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import static org.junit.jupiter.api.Assertions.*;

class KbTypesTest {

    /**
     * Shared by both tests, so neither test may close it.
     */
    private static Connection conn;

    @BeforeAll
    static void connect() throws SQLException {
        conn = DriverManager.getConnection("jdbc:kingbase8://127.0.0.1:54321/nacos", "nacos", "nacos");
    }

    @AfterAll
    static void close() throws SQLException {
        conn.close();
    }

    @Test
    void geometricValuesAreWrittenAndRead() throws SQLException {
        try (Statement st = conn.createStatement()) {
            st.execute("drop table if exists kb_geo; create table kb_geo(b box, c circle, l line, s lseg, p point)");
            try (PreparedStatement ps = conn.prepareStatement("insert into kb_geo values (?, ?, ?, ?, ?)")) {
                ps.setObject(1, new KBbox(1, 1, 0, 0));
                ps.setObject(2, new KBcircle(1, 2, 3));
                ps.setObject(3, new KBline(1, 2, 3));
                ps.setObject(4, new KBlseg(0, 0, 1, 1));
                // Only the point is passed with Types.OTHER; the other geometric values go without
                // a target type.
                ps.setObject(5, new KBpoint(1.5, 2.5), Types.OTHER);
                ps.executeUpdate();
            }
            ResultSet rs = st.executeQuery("select b, c, l, s, p, p::text from kb_geo");
            assertTrue(rs.next());
            // getObject maps each geometric column back to its class, by index or by label, while
            // the text cast comes back as a String.
            assertEquals(new KBbox(1, 1, 0, 0), rs.getObject(1));
            assertEquals(new KBcircle(1, 2, 3), rs.getObject("c"));
            assertEquals(new KBline(1, 2, 3), rs.getObject(3));
            assertEquals(new KBlseg(0, 0, 1, 1), rs.getObject(4));
            assertEquals(new KBpoint(1.5, 2.5), rs.getObject(5));
            assertEquals("(1.5,2.5)", rs.getObject(6));
            // getObject on the connection builds the value from a type name and its text form.
            assertEquals(new KBpoint(3, 4), ((BaseConnection) conn).getObject("point", "(3,4)", null));
            st.execute("drop table kb_geo");
        }
    }

    @Test
    void typeInfoByOidAndTypmod() throws SQLException {
        try (Statement st = conn.createStatement()) {
            st.execute("drop table if exists kb_types; create table kb_types(i int2, n numeric(10,2), v varchar(20), "
                    + "ts timestamp(3), f float8, b bool, iv interval)");
            ResultSetMetaData md = st.executeQuery("select * from kb_types").getMetaData();
            // Expected precision, scale and display size for the first six columns, in table
            // order.
            int[][] precisionScaleDisplay = {{5, 0, 6}, {10, 2, 12}, {20, 0, 20}, {26, 3, 26}, {17, 17, 25}, {1, 0, 1}};
            for (int i = 0; i < precisionScaleDisplay.length; i++) {
                assertEquals(precisionScaleDisplay[i][0], md.getPrecision(i + 1), md.getColumnName(i + 1));
                assertEquals(precisionScaleDisplay[i][1], md.getScale(i + 1), md.getColumnName(i + 1));
                assertEquals(precisionScaleDisplay[i][2], md.getColumnDisplaySize(i + 1), md.getColumnName(i + 1));
            }
            TypeInfo typeInfo = ((BaseConnection) conn).getTypeInfo();
            // The modifier packs precision 10 into the high 16 bits and scale 2 into the low ones,
            // plus 4: (655360 | 2) + 4 = 655366, from which column size 10 and scale 2 are read
            // back.
            assertEquals(10, typeInfo.getColumnSize(1231, (10 << 16 | 2) + 4));
            assertEquals(2, typeInfo.getScale(1231, (10 << 16 | 2) + 4));
            // Lookups go both ways, oid to type name and name to oid; int resolves to 23, and an
            // array type name maps to ARRAY.
            assertEquals("_int2", typeInfo.getPGType(1005));
            assertEquals(23, typeInfo.getPGType("int"));
            assertEquals(Types.NUMERIC, typeInfo.getSQLType("decimal"));
            assertEquals(Types.ARRAY, typeInfo.getSQLType("_point"));
            assertEquals("interval", typeInfo.getPGType(1186));
            st.execute("drop table kb_types");
        }
    }
}
