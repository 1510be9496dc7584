/*
 * Drives the driver end to end on a live database: statement kinds with the driver's own wrapper
 * types, connection failures, and URL parsing into properties. The first test creates a table and
 * a plpgsql function, then runs a batch, a generated-keys insert, a callable call and a plain
 * query. Along the way it checks that each statement and result set points back to the object that
 * made it and that metadata casts to KBResultSetMetaData, and it drops what it created at the end.
 * The other two tests check error messages and SQL states, and how Driver.parseURL merges URL
 * parameters with a Properties object.
 */
package com.prinenia;

import com.prinenia.jdbc.KbConnection;
import com.prinenia.jdbc.KbResultSet;
import com.prinenia.util.HostSpec;
import org.junit.jupiter.api.Test;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.*;

class DriverTest {

    static final String URL = "jdbc:kingbase8://127.0.0.1:54321/nacos";

    @Test
    void statementsRunOnTheStandIn() throws SQLException {
        // prepareThreshold=3 in the URL becomes the value each statement starts with, as
        // getPrepareThreshold shows below.
        try (Connection conn = DriverManager.getConnection(URL + "?prepareThreshold=3", "nacos", "nacos");
             Statement st = conn.createStatement()) {
            assertTrue(conn instanceof KbConnection);
            assertSame(conn, st.getConnection());
            // Two statements in one execute string; the table is dropped and created again, so
            // serial ids start at 1 on every run.
            st.execute("drop table if exists kb_driver; create table kb_driver(id serial primary key, name varchar(20))");
            st.execute("create or replace function kb_twice(a int, out b int) as $$ begin b := a * 2; end $$ language plpgsql");
            try (PreparedStatement ps = conn.prepareStatement("insert into kb_driver(name) values (?)")) {
                ps.setString(1, "a");
                ps.addBatch();
                ps.setString(1, "b");
                ps.addBatch();
                // Each batched insert reports one row.
                assertArrayEquals(new int[] {1, 1}, ps.executeBatch());
            }
            try (PreparedStatement ps = conn.prepareStatement("insert into kb_driver(name) values (?)", Statement.RETURN_GENERATED_KEYS)) {
                // The cast to KBStatement reaches the threshold and getLastOID; the setter
                // overrides the URL value, and the getter shows it at once.
                assertEquals(3, ((KBStatement) ps).getPrepareThreshold());
                ((KBStatement) ps).setPrepareThreshold(1);
                assertEquals(1, ((KBStatement) ps).getPrepareThreshold());
                ps.setString(1, "c");
                ps.executeUpdate();
                // An insert into a table without OIDs reports a last OID of 0.
                assertEquals(0, ((KBStatement) ps).getLastOID());
                ResultSet keys = ps.getGeneratedKeys();
                assertTrue(keys instanceof KbResultSet);
                assertSame(ps, keys.getStatement());
                assertTrue(keys.next());
                // The two batched rows took ids 1 and 2, so this insert's generated key is 3.
                assertEquals(3, keys.getInt("id"));
            }
            // JDBC call escape with an OUT parameter: the function doubles the IN value 21, and
            // the OUT value is read back as 42.
            try (CallableStatement cs = conn.prepareCall("{call kb_twice(?, ?)}")) {
                cs.setInt(1, 21);
                cs.registerOutParameter(2, Types.INTEGER);
                cs.execute();
                assertEquals(42, cs.getInt(2));
            }
            // This ResultSet is not in try-with-resources; it closes when st closes at the end of
            // the block.
            ResultSet rs = st.executeQuery("select name as n from kb_driver order by id");
            assertSame(st, rs.getStatement());
            assertTrue(rs.next());
            assertEquals("a", rs.getString("n"));
            KBResultSetMetaData md = (KBResultSetMetaData) rs.getMetaData();
            // The base names come from the column's source, so the alias n still reports column
            // name, table kb_driver and schema public.
            assertEquals("name", md.getBaseColumnName(1));
            assertEquals("kb_driver", md.getBaseTableName(1));
            assertEquals("public", md.getBaseSchemaName(1));
            assertFalse(md.isColumnInvisible(1));
            // Runs only if every assertion above passes; objects left behind by a failure are
            // handled next time by drop if exists and create or replace.
            st.execute("drop table kb_driver; drop function kb_twice");
        }
    }

    @Test
    void wrongUrlOrPasswordFails() {
        // The server's authentication message is passed through in the SQLException.
        SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(URL, "nacos", "wrong"));
        assertTrue(e.getMessage().contains("password authentication failed"), e.getMessage());
        // A non-numeric port fails during URL parsing with this exact message.
        e = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:kingbase8://127.0.0.1:port/nacos", "nacos", "nacos"));
        assertEquals("Invalid port number port in URL jdbc:kingbase8://127.0.0.1:port/nacos", e.getMessage());
        // A URL with no //host part fails with SQL state 08001.
        e = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:kingbase8:nacos", "nacos", "nacos"));
        assertEquals("08001", e.getSQLState());
        assertTrue(e.getMessage().startsWith("Invalid URL jdbc:kingbase8:nacos"), e.getMessage());
    }

    @Test
    void urlGivesTheProperties() throws SQLException {
        Properties info = new Properties();
        info.setProperty("user", "u");
        info.setProperty("password", "p");
        // Two hosts, and only the first has a port, so the second takes the default; %20 decodes
        // to a space, the user v from the URL wins over u from info, and the password p comes from
        // info.
        Properties props = Driver.parseURL("jdbc:kingbase8://h1:5433,h2/db%20x?prepareThreshold=3&user=v", info);
        assertEquals("h1,h2", KBProperty.KB_HOST.get(props));
        assertEquals("5433,54321", KBProperty.KB_PORT.get(props));
        assertEquals("db x", Driver.database(props));
        assertEquals("v", Driver.user(props));
        assertEquals("p", KBProperty.PASSWORD.get(props));
        assertEquals("3", props.getProperty("prepareThreshold"));
        HostSpec[] hosts = Driver.hostSpecs(props);
        assertEquals("h2", hosts[1].getHost());
        assertEquals(5433, hosts[0].getPort());
        // With no port in the properties, getInt falls back to the default 54321.
        assertEquals(54321, KBProperty.KB_PORT.getInt(new Properties()));
        // connect returns null for a URL of another subprotocol, as JDBC requires, so
        // DriverManager can try other drivers.
        assertNull(new Driver().connect("jdbc:postgresql://127.0.0.1:54321/nacos", info));
    }
}
