/*
 * Runs the read/write dispatcher against a live master and streaming standby, and checks where
 * each statement lands by asking the answering server for its port with inet_server_port(). Shared
 * helpers open dispatching or direct connections, read one row as strings, and poll a condition
 * until it holds. The tests use that polling to wait for replication or for the node monitor to
 * notice a node going down or coming back. The table and function the tests write through are
 * created once before all tests and dropped after them. Each test inserts its own ids, so rows
 * left committed by one test never clash with another's inserts, whatever order they run in.
 */
package com.prinenia.dispatcher;

import com.prinenia.KBProperty;
import com.prinenia.core.BaseConnection;
import com.prinenia.dispatcher.core.ConnectionMangerV2;
import com.prinenia.dispatcher.entity.DispatchConnection;
import com.prinenia.dispatcher.entity.FakeConnection;
import com.prinenia.dispatcher.sqlParser.sql.SqlParser;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The read/write dispatcher on the stand-in: master 127.0.0.1:54321 (node1), streaming standby 127.0.0.1:54322 (node2).
 */
class DispatcherTest {
    /**
     * Every dispatching connection in these tests starts from this URL, with its own options
     * appended by open; NODE_LIST names the master's node first and the standby's second, as the
     * monitor test's node1 and node2 checks show.
     */
    static final String URL = "jdbc:kingbase8://127.0.0.1:54321/nacos?USEDISPATCH=true&SLAVE_ADD=127.0.0.1&SLAVE_PORT=54322"
            + "&NODE_LIST=node1,node2&MONITORINTERVAL=1";
    static final String MASTER = "54321";
    static final String STANDBY = "54322";

    /**
     * A condition for await that may throw, so a check can run queries directly.
     */
    interface Check {
        boolean ok() throws Exception;
    }

    /**
     * more must start with &, because it is appended to a URL that already has a query string.
     */
    static Connection open(String more) throws SQLException {
        return DriverManager.getConnection(URL + more, "nacos", "nacos");
    }

    /**
     * Connects straight to the master with no dispatch options, so setup, teardown and admin
     * statements always run there; db picks the database.
     */
    static Connection plain(String db) throws SQLException {
        return DriverManager.getConnection("jdbc:kingbase8://127.0.0.1:54321/" + db, "nacos", "nacos");
    }

    /**
     * Reads only the first row, failing the test if there is none, returns every column as a
     * string and closes the result set.
     */
    static String[] row(ResultSet rs) throws SQLException {
        assertTrue(rs.next());
        String[] row = new String[rs.getMetaData().getColumnCount()];
        for (int i = 0; i < row.length; i++) {
            row[i] = rs.getString(i + 1);
        }
        rs.close();
        return row;
    }

    static String[] row(Statement st, String sql) throws SQLException {
        return row(st.executeQuery(sql));
    }

    /**
     * The port of the server that answered a plain read, which tells the master (54321) from the
     * standby (54322).
     */
    static String port(Connection c) throws SQLException {
        return row(c.createStatement(), "select inet_server_port()")[0];
    }

    /**
     * Evaluates check before each 100 ms sleep, so a condition that already holds returns at once;
     * after 300 failed tries, about 30 s, the test fails.
     */
    static void await(Check check) throws Exception {
        for (int i = 0; !check.ok(); i++) {
            assertTrue(i < 300, "waited 30 s");
            Thread.sleep(100);
        }
    }

    /** Waits until the standby answers that row id holds v. */
    static void onStandby(Connection c, int id, String v) throws Exception {
        // The read must both go to the standby and see v, so this also waits out replication lag;
        // until the row arrives the subquery yields null and the arrays differ.
        await(() -> Arrays.equals(new String[]{STANDBY, v},
                row(c.createStatement(), "select inet_server_port(), (select v from kb_dispatch where id = " + id + ")")));
    }

    /**
     * Runs the shell script that starts and stops the test servers, with its output in the test's
     * own, and fails the test on a non-zero exit.
     */
    static void standin(String command) throws Exception {
        assertEquals(0, new ProcessBuilder("bash", "stubs/kingbase-standin.sh", command).inheritIO().start().waitFor());
    }

    @BeforeAll
    static void createTable() throws Exception {
        // The function inserts (i, 'f') and returns the port of the node that ran it, so a call
        // shows where it went.
        try (Connection c = plain("nacos"); Statement st = c.createStatement()) {
            st.execute("drop table if exists kb_dispatch cascade; create table kb_dispatch (id int primary key, v text);"
                    + "create or replace function kb_dispatch_ins(i int) returns int language sql as"
                    + " $$ insert into kb_dispatch values (i, 'f'); select inet_server_port() $$");
        }
    }

    @AfterAll
    static void dropTable() throws Exception {
        try (Connection c = plain("nacos"); Statement st = c.createStatement()) {
            st.execute("drop function kb_dispatch_ins(int); drop table kb_dispatch");
        }
    }

    @Test
    void statementsReadOnStandbyWriteOnMasterAndTransactionsStayOnMasterAfterAWrite() throws Exception {
        try (Connection c = open(""); Statement st = c.createStatement()) {
            assertEquals(STANDBY, port(c));
            // The inserted v is the port of the node that ran the insert, and the update appends
            // its own port, so 54321/54321 shows both writes ran on the master.
            assertEquals(1, st.executeUpdate("insert into kb_dispatch values (1, inet_server_port()::text)"));
            assertEquals(1, st.executeUpdate("update kb_dispatch set v = v || '/' || inet_server_port() where id = 1"));
            onStandby(c, 1, MASTER + "/" + MASTER);
            // The SET has to reach both nodes: the next read shows it on the standby, and the
            // insert below stores it from the master.
            st.execute("set application_name = 'dispatch'");
            assertArrayEquals(new String[]{STANDBY, "dispatch"}, row(st, "select inet_server_port(), current_setting('application_name')"));
            st.executeUpdate("insert into kb_dispatch values (2, current_setting('application_name'))");
            onStandby(c, 2, "dispatch");
            assertEquals(1, st.executeUpdate("delete from kb_dispatch where id = 2"));
            ((BaseConnection) c).execSQLUpdate("insert into kb_dispatch values (4, 'exec')");
            onStandby(c, 4, "exec");

            // With autocommit off, reads go to the standby only until the transaction writes;
            // now() returns the transaction's start time, which the checks below use to tell
            // transactions apart.
            c.setAutoCommit(false);
            String[] first = row(st, "select inet_server_port(), now()");
            assertEquals(STANDBY, first[0]);
            st.executeUpdate("insert into kb_dispatch values (3, 'tx')");
            // After the insert the read runs on the master inside the same transaction, so it sees
            // the uncommitted row.
            assertArrayEquals(new String[]{MASTER, "tx"}, row(st, "select inet_server_port(), v from kb_dispatch where id = 3"));
            c.commit();
            String[] afterCommit = row(st, "select inet_server_port(), now()");
            assertEquals(STANDBY, afterCommit[0]);
            assertNotEquals(first[1], afterCommit[1]); // the commit ended the standby's transaction too
            // This delete is rolled back below, so row 3 keeps v = 'tx', which the last check
            // reads on the standby.
            st.executeUpdate("delete from kb_dispatch where id = 3");
            c.rollback();
            String[] afterRollback = row(st, "select inet_server_port(), now()");
            assertEquals(STANDBY, afterRollback[0]);
            // The rollback also started a new transaction on the standby, so now() moved again.
            assertNotEquals(afterCommit[1], afterRollback[1]);
            c.setAutoCommit(true);
            onStandby(c, 3, "tx");
        }
    }

    @Test
    void preparedStatementParametersAreSetAgainOnTheNodeThatRunsIt() throws Exception {
        try (Connection c = open("");
             PreparedStatement read = c.prepareStatement("select inet_server_port(), ?::int + 1");
             PreparedStatement write = c.prepareStatement("insert into kb_dispatch values (?, inet_server_port()::text)")) {
            read.setInt(1, 41);
            // 41 + 1 is computed on the standby.
            assertArrayEquals(new String[]{STANDBY, "42"}, row(read.executeQuery()));
            write.setInt(1, 10);
            assertEquals(1, write.executeUpdate());
            onStandby(c, 10, MASTER);

            c.setAutoCommit(false);
            // Both parameters are set before the write. The read then runs on the master and still
            // uses 99, so parameters set earlier carry over to whichever node runs the statement.
            read.setInt(1, 99);
            write.setInt(1, 11);
            write.executeUpdate();
            assertArrayEquals(new String[]{MASTER, "100"}, row(read.executeQuery()));
            // The rollback removes row 11, so only row 10 stays from this test.
            c.rollback();
            c.setAutoCommit(true);
        }
        try (Connection c = open("");
             PreparedStatement held = c.prepareStatement("select 1", ResultSet.TYPE_SCROLL_INSENSITIVE,
                     ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT)) {
            // A dispatching connection reports the result set options it was asked for.
            assertEquals(ResultSet.CONCUR_READ_ONLY, held.getResultSetConcurrency());
            assertEquals(ResultSet.HOLD_CURSORS_OVER_COMMIT, held.getResultSetHoldability());
        }
    }

    @Test
    void callableStatementsReadOnStandbyAndBlacklistedFunctionsRunOnMaster() throws Exception {
        // BLACKLIST names the inserting function, so calls of it run on the master; a call of a
        // function not listed counts as a read and runs on the standby.
        try (Connection c = open("&BLACKLIST=kb_dispatch_ins");
             CallableStatement read = c.prepareCall("{? = call inet_server_port()}");
             CallableStatement write = c.prepareCall("{? = call kb_dispatch_ins(?)}")) {
            read.registerOutParameter(1, Types.INTEGER);
            read.execute();
            assertEquals(54322, read.getInt(1));
            write.registerOutParameter(1, Types.INTEGER);
            write.setInt(2, 20);
            write.execute();
            assertEquals(54321, write.getInt(1));

            c.setAutoCommit(false);
            write.setInt(2, 21);
            write.execute();
            // Once the transaction has written, even the read call runs on the master.
            read.execute();
            assertEquals(54321, read.getInt(1));
            // Row 21 is rolled back; row 20, written under autocommit, stays.
            c.rollback();
            c.setAutoCommit(true);
        }
    }

    @Test
    void sqlIsClassifiedWithTheConnectionsLists() throws Exception {
        // %22 is a URL-encoded double quote, so the master function list holds the quoted name
        // "MyFn".
        try (Connection c = open("&WHITELIST=setval&BLACKLIST=kb_dispatch_ins&MASTERFUNCTIONLIST=%22MyFn%22&ALL_SEND_FUNCTION_LIST=set_config"
                + "&TEMPTABLE=kb_dispatch_tmp&MASTER_KEYWORD=/*master*/")) {
            DispatchConnection dc = c.unwrap(DispatchConnection.class);
            // Type 2 covers the reads, including setval, which WHITELIST allows on a read. It also
            // covers the unquoted myfn, which does not match "MyFn", and keywords inside a string,
            // a dollar-quoted string or a quoted identifier. Type 1 covers writes, DDL, locking
            // reads, select into, a writing CTE, the blacklisted and master-list functions,
            // nextval, the temp table even schema-qualified, the master keyword, a batch with a
            // write, and begin. Type 5 covers SET, RESET and set_config.
            String[][] cases = {
                {"2", "select * from kb_dispatch"}, {"2", "with a as (select 1) select * from a"}, {"2", "values (1)"},
                {"2", "show search_path"}, {"2", " /* c */ (select setval('s', 1))"}, {"2", "{? = call upper(?)}"},
                {"2", "select myfn(), 'insert', $$update$$, \"for\" from kb_dispatch"},
                {"1", "insert into kb_dispatch values (1)"}, {"1", "update kb_dispatch set v = ''"}, {"1", "delete from kb_dispatch"},
                {"1", "create table x (a int)"}, {"1", "select * from kb_dispatch for update"}, {"1", "select * from kb_dispatch for share"},
                {"1", "select * into x from kb_dispatch"}, {"1", "with d as (delete from kb_dispatch returning *) select * from d"},
                {"1", "select kb_dispatch_ins(1)"}, {"1", "select nextval('s')"}, {"1", "select \"MyFn\"()"},
                {"1", "select * from public.kb_dispatch_tmp"}, {"1", "/*master*/ select 1"}, {"1", "select 1; insert into kb_dispatch values (1)"},
                {"1", "begin"},
                {"5", "SET search_path = public"}, {"5", "reset all"}, {"5", "select set_config('a.b', 'c', false)"},
            };
            for (String[] sql : cases) {
                // Each parse uses the connection's own lists, and the statement is the assertion
                // message, naming the case that failed.
                assertEquals(Integer.parseInt(sql[0]), new SqlParser(sql[1], "2").doParse(dc).getSQLType(), sql[1]);
            }
            // getStrategyValue returns the strategy passed to the constructor.
            assertEquals("2", new SqlParser("select 1", "2").getStrategyValue());
        }
    }

    /**
     * Only host and port, the two properties getClusterKey is given here.
     */
    static Properties cluster(String host, String port) {
        Properties p = new Properties();
        p.setProperty("KB_HOST", host);
        p.setProperty("KB_PORT", port);
        return p;
    }

    @Test
    void monitorFindsTheStandbyAndReadsFallBackToTheMasterWhileItIsDown() throws Exception {
        // a cluster has its own monitor, also when its hosts and ports run together as another's do
        assertNotEquals(ConnectionMangerV2.getClusterKey(cluster("127.0.0.1", "54321")),
            ConnectionMangerV2.getClusterKey(cluster("127.0.0.15", "4321")));
        try (Connection c = open("")) {
            ConnectionMangerV2 cm = c.unwrap(DispatchConnection.class).pCMV2;
            // The monitor reports node names from NODE_LIST, and the standby list carries a
            // trailing comma, which the waits below compare against.
            assertEquals("node1", cm.onlineMasterNode);
            assertEquals("node2,", cm.onlineSlaveNodes);
            assertEquals(STANDBY, port(c));
            try {
                standin("stop-standby");
                // Reads are checked only after the monitor has dropped the standby from its list.
                await(() -> cm.onlineSlaveNodes.isEmpty());
                assertEquals(MASTER, port(c));
                // A connection opened while the standby is down gets a FakeConnection in the
                // standby's place, and its reads run on the master.
                try (Connection d = open("&RETRYTIMES=0")) {
                    assertTrue(d.unwrap(DispatchConnection.class).getSlaveConnection("0") instanceof FakeConnection);
                    assertEquals(MASTER, port(d));
                    // a read's own error on the master it fell back to leaves the connection open
                    assertThrows(SQLException.class, () -> d.createStatement().executeQuery("select 1/0"));
                    assertFalse(d.isClosed());
                }
            } finally {
                // Restarting in finally keeps a failed assertion from leaving the standby down for
                // the other tests.
                standin("start");
            }
            // The monitor re-adds the standby first, and then the same connection c goes back to
            // reading there.
            await(() -> cm.onlineSlaveNodes.equals("node2,"));
            await(() -> port(c).equals(STANDBY));
        }
    }

    @Test
    void masterCheckFindsTheMasterNamedAsStandby() throws Exception {
        // The URL names the standby as the main host and the master as the slave; with
        // MASTER_CHECK the driver finds the real master and swaps the two in its properties, as
        // the next checks show.
        try (Connection c = DriverManager.getConnection("jdbc:kingbase8://127.0.0.1:54322/nacos?USEDISPATCH=true&SLAVE_ADD=127.0.0.1"
                + "&SLAVE_PORT=54321&NODE_LIST=node2,node1&MONITORINTERVAL=1&MASTER_CHECK=true", "nacos", "nacos")) {
            DispatchConnection dc = c.unwrap(DispatchConnection.class);
            assertEquals(MASTER, KBProperty.KB_PORT.get(dc.m_pros));
            // The slave port list carries a trailing comma.
            assertEquals(STANDBY + ",", KBProperty.SLAVE_PORT.get(dc.m_pros));
            assertEquals(MASTER, port(dc.getMainConn()));
            assertEquals(STANDBY, port(c));
            // Writes through this connection reach the master and replicate to the standby.
            c.createStatement().executeUpdate("insert into kb_dispatch values (40, inet_server_port()::text)");
            onStandby(c, 40, MASTER);
        }
    }

    @Test
    void hostLoadRateKeepsItsShareOfReadsOnMasterAndStableSlaveOneStandby() throws Exception {
        // The test expects exactly 5 of 10 reads on the master at a rate of 50, so the split is
        // fixed rather than random.
        try (Connection c = open("&HOSTLOADRATE=50")) {
            int onMaster = 0;
            for (int i = 0; i < 10; i++) {
                onMaster += port(c).equals(MASTER) ? 1 : 0;
            }
            assertEquals(5, onMaster);
        }
        try (Connection c = open("&STABLE_SLAVE=true")) {
            Set<String> answered = new HashSet<String>();
            for (int i = 0; i < 5; i++) {
                // Port and backend pid together: a single distinct pair means every read used the
                // same standby session.
                answered.add(String.join(",", row(c.createStatement(), "select inet_server_port(), pg_backend_pid()")));
            }
            assertEquals(1, answered.size());
            assertTrue(answered.iterator().next().startsWith(STANDBY + ","));
        }
    }

    @Test
    void aStatementWhoseConnectionWasLostIsRetried() throws Exception {
        // The admin session is on another database, so it keeps working while new connections to
        // the test database are refused.
        try (Connection admin = plain("postgres"); Statement a = admin.createStatement()) {
            try {
                // the master takes connections again after 1.5 s: the write gets through on a retry
                try (Connection c = open("&RETRYTIMES=3&RETRYINTERVAL=1&WRITE_IS_RETRY=true")) {
                    int pid = ((BaseConnection) c).getBackendPID();
                    // New connections are refused before the backend is killed, so the dispatcher
                    // cannot reconnect until they are allowed again; pg_terminate_backend waits up
                    // to 5000 ms for the backend to exit.
                    a.execute("alter database nacos allow_connections false");
                    a.execute("select pg_terminate_backend(" + pid + ", 5000)");
                    // Runs in another thread because the main thread is blocked in the retried
                    // insert during these 1.5 s.
                    Thread allow = new Thread(() -> {
                        try {
                            Thread.sleep(1500);
                            a.execute("alter database nacos allow_connections true");
                        } catch (Exception e) {
                            throw new IllegalStateException(e);
                        }
                    });
                    allow.start();
                    long start = System.currentTimeMillis();
                    assertEquals(1, c.createStatement().executeUpdate("insert into kb_dispatch values (50, 'retried')"));
                    long took = System.currentTimeMillis() - start;
                    allow.join();
                    // At least 1.5 s, since connections were refused that long; under 4 s, since
                    // with retries 1 s apart one soon after the re-allow gets through.
                    assertTrue(took >= 1500 && took < 4000, "took " + took);
                    // A new backend pid shows the connection was made again.
                    assertNotEquals(pid, ((BaseConnection) c).getBackendPID());
                }
                // it does not: RETRYTIMES tries, RETRYINTERVAL seconds apart, then the error
                try (Connection c = open("&RETRYTIMES=2&RETRYINTERVAL=1&WRITE_IS_RETRY=true")) {
                    a.execute("alter database nacos allow_connections false");
                    a.execute("select pg_terminate_backend(" + ((BaseConnection) c).getBackendPID() + ", 5000)");
                    long start = System.currentTimeMillis();
                    // Two tries 1 s apart leave one wait between them, so the error comes after 1
                    // to 3 s.
                    assertThrows(SQLException.class, () -> c.createStatement().executeUpdate("insert into kb_dispatch values (51, 'lost')"));
                    long took = System.currentTimeMillis() - start;
                    assertTrue(took >= 1000 && took < 3000, "took " + took);
                    // Allowed again before the next case, which needs to open a connection.
                    a.execute("alter database nacos allow_connections true");
                }
                // a write is retried only with WRITE_IS_RETRY
                try (Connection c = open("&RETRYTIMES=3&RETRYINTERVAL=1")) {
                    a.execute("select pg_terminate_backend(" + ((BaseConnection) c).getBackendPID() + ", 5000)");
                    // Without WRITE_IS_RETRY the insert fails at once, and the lost connection
                    // ends up closed.
                    assertThrows(SQLException.class, () -> c.createStatement().executeUpdate("insert into kb_dispatch values (52, 'lost')"));
                    assertTrue(c.isClosed());
                }
            } finally {
                // Always re-allow connections, so a failed case does not lock the other tests out
                // of the database.
                a.execute("alter database nacos allow_connections true");
            }
        }
    }
}
