/*
 * Keeps one dispatcher per database cluster, keyed by its sorted host list and read strategy, and
 * starts a daemon thread for each that tracks which node is primary and which standbys may serve
 * reads. createConnection builds the key, creates the manager under a global lock on first use,
 * and waits for the monitor's first round before handing out DispatchConnection objects. The
 * monitor polls the primary's replication view on a fixed interval and publishes onlineMasterNode
 * and onlineSlaveNodes as node names, translated through nodeMap. When the monitor connection
 * fails or lands on a standby, it is dropped and rebuilt, bumping every node's connection version.
 */
package com.prinenia.dispatcher.core;

import com.prinenia.KBProperty;
import com.prinenia.copy.CopyManager;
import com.prinenia.dispatcher.entity.DispatchConnection;
import com.prinenia.jdbc.KbConnection;
import com.prinenia.shaded.com.ongres.scram.client.ScramSession;
import com.prinenia.shaded.com.ongres.scram.common.util.StringWritableCsv;
import com.prinenia.ukpwd.CertAuthenticator;
import com.prinenia.util.KBLOGGER;
import com.prinenia.util.KSQLException;
import com.prinenia.util.KSQLState;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

/**
 * Per-cluster state shared between the connections created for that cluster and its monitor
 * thread.
 */
public class ConnectionMangerV2 {

    /**
     * Registry of managers by cluster key; entries are only added, in createConnection, and never
     * removed here.
     */
    public static Map<String, ConnectionMangerV2> clustersMap = new ConcurrentHashMap<>();

    public String dbName;

    public Properties pros;

    public String password;

    /**
     * Per connection URL, the HOSTLOADRATE value taken from the properties of the first connection
     * seen for that URL.
     */
    public ConcurrentHashMap<String, String> rates;

    /**
     * Per-URL counters created at zero in createConnection; they are not updated in this class.
     */
    public ConcurrentHashMap<String, AtomicInteger> _hostA_count;

    public ConcurrentHashMap<String, AtomicInteger> totalA_count;

    public AtomicInteger lastSlaveID;

    public Object lock;

    public String clusterKey;

    public ClusterMonitorThread ctmonitor;

    //集群后台线程
    public Thread thread_ct;

    public DispatchConnection ctmonitor_connect;

    public String onlineSlaveNodes;

    public String onlineMasterNode;

    private BigDecimal differentLsn;

    public boolean monitorUp;

    /**
     * Node name to reconnect counter, incremented for every node each time the monitor opens a
     * fresh connection; a plain HashMap, so the monitor updates it while synchronized on the map
     * itself.
     */
    public Map<String, Integer> _connVersion;

    /**
     * Maps "ip:port" to the node name at the same position in NODE_LIST, masters first and then
     * slaves, as filled by initNodeMap.
     */
    public Map<String, String> nodeMap;

    public static Object globallock = new Object();

    // 动态计算clusterKey
    public static String getClusterKey(Properties pros) throws SQLException {
        String[] slave_ips;
        String[] slave_ports;
        // Master hosts and ports must be given; both lists are split on commas and paired by
        // position.
        String[] dbhostip = KBProperty.KB_HOST.get(pros).split(",");
        String[] ports = KBProperty.KB_PORT.get(pros).split(",");

        String slave_ip = KBProperty.SLAVE_ADD.get(pros);
        String slave_port = KBProperty.SLAVE_PORT.get(pros);

        if (slave_ip != null && !slave_ip.isEmpty()) {
            slave_ips = slave_ip.split(",");
        } else {
            slave_ips = new String[0];
        }
        if (slave_port != null && !slave_port.isEmpty()) {
            slave_ports = slave_port.split(",");
        } else {
            slave_ports = new String[0];
        }

        // Unequal list lengths mean a host would be paired with the wrong port, so the
        // configuration is rejected.
        if (slave_ips.length != slave_ports.length || dbhostip.length != ports.length) {
            throw new KSQLException(CertAuthenticator.throw_(""), KSQLState.INVALID_PARAMETER_VALUE);
        }

        String[] allHostAndPort = new String[dbhostip.length + slave_ips.length];
        int index = 0;
        for (int i = 0; i < dbhostip.length; i++, index++) {
            // ip 和 port 应该严格保证位置一致性
            allHostAndPort[index] = dbhostip[index] + ":" + ports[index];
        }
        for (int i = 0; i < slave_ips.length; i++, index++) {
            // ip 和 port 应该严格保证位置一致性
            allHostAndPort[index] = slave_ips[i] + ":" + slave_ports[i];
        }
        // Sorting makes the key independent of the order hosts are written in, e.g. hosts "b,a"
        // with ports "2,1" and strategy 0 give "[a:1, b:2]/0", the same as "a,b" with "1,2".
        Arrays.sort(allHostAndPort);
        return Arrays.toString(allHostAndPort) + "/" + KBProperty.READ_LIST_STRATEGY.getInt(pros);
    }

    public ConnectionMangerV2(String cluster_key, Properties pros1) throws KSQLException {
        _hostA_count = new ConcurrentHashMap<>();
        totalA_count = new ConcurrentHashMap<>();
        lastSlaveID = new AtomicInteger(0);
        lock = new Object();
        ctmonitor = null;
        thread_ct = null;
        ctmonitor_connect = null;
        onlineSlaveNodes = "";
        onlineMasterNode = "";
        _connVersion = new HashMap<>();
        nodeMap = new HashMap<>();

        rates = new ConcurrentHashMap<>();

        clusterKey = cluster_key;

        // A Properties backed by the caller's as defaults, so later setProperty calls on this
        // object do not change the caller's properties.
        this.pros = new Properties(pros1);
        password = KBProperty.PASSWORD.get(this.pros);
        dbName = KBProperty.KB_DBNAME.get(this.pros);

        String[] nodeList = KBProperty.NODE_LIST.get(pros) == null ? new String[0] : KBProperty.NODE_LIST.get(pros).split(",");

        for (String node : nodeList) {
            _connVersion.put(node, 0);
        }

        // Throws if NODE_LIST is missing or its length does not match the number of hosts, so a
        // manager is never built without a complete node map.
        initNodeMap(pros);

        // Strategy 3 filters standbys by replication lag, so the lag limit must parse as a number,
        // or construction fails here.
        if (KBProperty.READ_LIST_STRATEGY.getInt(this.pros) == 3) {
            try {
                differentLsn = new BigDecimal(KBProperty.DIFFERENT_LSN.get(pros));
            } catch (NumberFormatException nfe) {
                throw new KSQLException(CertAuthenticator.throw_("") + KBProperty.DIFFERENT_LSN.get(pros) + StringWritableCsv.instanceof_(""), KSQLState.INVALID_PARAMETER_VALUE, nfe);
            }
        }

        //启动集群级别的状态监控后台进程
        ctmonitor = new ClusterMonitorThread(this);
        thread_ct = new Thread(ctmonitor, CertAuthenticator.throw_("") + clusterKey + StringWritableCsv.instanceof_(""));
        // Daemon, so the monitor loop never keeps the JVM alive on its own.
        thread_ct.setDaemon(true);
        thread_ct.start();

        // Blocks until the monitor finishes its first round, whether or not it succeeded, so
        // callers do not start with empty node lists.
        while (!monitorUp) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The uuid argument is not used; the cluster key is derived from pros, so calls with equal
     * host lists and strategy share one manager.
     */
    static public DispatchConnection createConnection(String uuid, String passwd, String dbname, Properties pros) throws SQLException {
        String clusterKey = ConnectionMangerV2.getClusterKey(pros);

        //第一次创建分发器
        if (clustersMap.get(clusterKey) == null) {
            // Double-checked: the second lookup under the global lock stops two threads that both
            // saw no entry from creating two managers and two monitor threads.
            synchronized (globallock) {
                if (clustersMap.get(clusterKey) == null) {
                    ConnectionMangerV2 cmt = new ConnectionMangerV2(clusterKey, pros);
                    clustersMap.put(clusterKey, cmt);
                }
            }
        }
        ConnectionMangerV2 cmt = clustersMap.get(clusterKey);
        DispatchConnection pc = new DispatchConnection(null, passwd, dbname, pros, cmt);

        //在创建分发连接后，将pros中采集的参数放到dispatcher中
        if (cmt.rates.get(pc.url) == null) {
            cmt._hostA_count.putIfAbsent(pc.url, new AtomicInteger(0));
            cmt.totalA_count.putIfAbsent(pc.url, new AtomicInteger(0));
            cmt.rates.putIfAbsent(pc.url, KBProperty.HOSTLOADRATE.get(pros));
        }
        return pc;
    }

    /**
     * With KB_HOST "a,b", KB_PORT "1,2", slave "c" on port "3" and NODE_LIST "n1,n2,n3", this maps
     * a:1 to n1, b:2 to n2 and c:3 to n3.
     */
    public void initNodeMap(Properties pros) throws KSQLException {
        String node_list = KBProperty.NODE_LIST.get(pros);
        if (node_list == null || node_list.isEmpty()) {
            throw new KSQLException(CertAuthenticator.throw_(""), KSQLState.INVALID_PARAMETER_VALUE);
        }
        String[] nodes = node_list.split(",");
        String[] dbhostip = KBProperty.KB_HOST.get(pros).split(",");
        String[] ports = KBProperty.KB_PORT.get(pros).split(",");
        String slave_ip = KBProperty.SLAVE_ADD.get(pros);
        String slave_port = KBProperty.SLAVE_PORT.get(pros);
        String[] slave_ips, slave_ports;
        if (slave_ip != null && !slave_ip.isEmpty()) {
            slave_ips = slave_ip.split(",");
        } else {
            slave_ips = new String[0];
        }
        if (slave_port != null && !slave_port.isEmpty()) {
            slave_ports = slave_port.split(",");
        } else {
            slave_ports = new String[0];
        }
        if (slave_ips.length != slave_ports.length) {
            throw new KSQLException(CertAuthenticator.throw_(""), KSQLState.INVALID_PARAMETER_VALUE);
        }
        // Every master and slave address needs exactly one node name, or the positional pairing
        // below would be off.
        if (slave_ips.length + dbhostip.length != nodes.length) {
            throw new KSQLException(StringWritableCsv.instanceof_(""), KSQLState.INVALID_PARAMETER_VALUE);
        }

        for (int i = 0; i < dbhostip.length; i++) {
            nodeMap.put(dbhostip[i] + ":" + ports[i], nodes[i]);
        }

        for (int i = dbhostip.length; i < nodes.length; i++) {
            nodeMap.put(slave_ips[i - dbhostip.length] + ":" + slave_ports[i - dbhostip.length], nodes[i]);
        }
    }

    /**
     * Polls the cluster on a loop until interrupted, keeping its own connection in
     * ctmonitor_connect and writing results into the outer manager's fields.
     */
    public class ClusterMonitorThread implements Runnable {
        private Properties pros;
        private ConnectionMangerV2 mCMV2;

        ClusterMonitorThread(ConnectionMangerV2 mCMV2) {
            this.mCMV2 = mCMV2;
            // A copy, so the monitor-only settings applied before connecting stay out of the
            // manager's properties.
            this.pros = new Properties(this.mCMV2.pros);
        }

        @Override
        public synchronized void run() {
            while (true) {
                // Reread on each round; the sleep below multiplies it by 1000, so it is in
                // seconds.
                int monitorInterval = KBProperty.MONITORINTERVAL.getIntNoCheck(pros);
                try {
                    Statement pstmt;
                    ResultSet rs;
                    // A null connection means the first round or a failure last round; versions
                    // are bumped before reconnecting so connections tied to an older version can
                    // be told apart.
                    if (ctmonitor_connect == null) {
                        KBLOGGER.log(Level.SEVERE, ScramSession.implements_(""));
                        pros.setProperty("CLUSTER_MONITOR", "true");
                        KBProperty.SOCKET_TIMEOUT.set(pros, KBProperty.MONITOR_SOCKET_TIMEOUT.getInt(pros) + "");
                        // bump the connection version of every node before reconnecting
                        synchronized (_connVersion) {
                            for (String node : _connVersion.keySet())
                                _connVersion.put(node, _connVersion.get(node) + 1);
                        }
                        ctmonitor_connect = new DispatchConnection(null, password, dbName, pros, mCMV2);
                    }
                    // The node name of whichever host the monitor's main connection reached; null
                    // if that address is not in nodeMap.
                    onlineMasterNode = nodeMap.get(((KbConnection) ctmonitor_connect.getMainConn()).getHostIp() + ":" + ((KbConnection) ctmonitor_connect.getMainConn()).getHostPort());
                    String sql = "select application_name";
                    // Strategies 2 and 4 need the sync state, strategy 3 the lag in bytes between
                    // sent and replayed positions; others need only the standby name.
                    if (KBProperty.READ_LIST_STRATEGY.getInt(pros) == 2 || KBProperty.READ_LIST_STRATEGY.getInt(pros) == 4) {
                        sql += ", sync_state";
                    } else if (KBProperty.READ_LIST_STRATEGY.getInt(pros) == 3) {
                        sql += ", sent_lsn - replay_lsn";
                    }
                    sql += " from sys_stat_replication where state = 'streaming'";
                    pstmt = ctmonitor_connect.getMainConn().createStatement();
                    rs = pstmt.executeQuery(sql);
                    String onlineSlaves = "";
                    // Builds a comma-terminated list of application names, e.g. "n2,n3,"; under
                    // strategy 3 with a limit of 1000, a lag of 800 is listed and 1200 is not.
                    while (rs.next()) {
                        if (KBProperty.READ_LIST_STRATEGY.getInt(pros) == 2) {
                            if ("sync".equalsIgnoreCase(rs.getString(2))) {
                                //获取可以在线的slave_ip
                                onlineSlaves += rs.getString(1);
                                onlineSlaves += ",";
                            }
                        } else if (KBProperty.READ_LIST_STRATEGY.getInt(pros) == 3) {
                            if (rs.getBigDecimal(2).compareTo(differentLsn) <= 0) {
                                //获取可以在线的slave_ip
                                onlineSlaves += rs.getString(1);
                                onlineSlaves += ",";
                            }
                        } else if (KBProperty.READ_LIST_STRATEGY.getInt(pros) == 4) {
                            if (!"async".equalsIgnoreCase(rs.getString(2))) {
                                //获取可以在线的slave_ip
                                onlineSlaves += rs.getString(1);
                                onlineSlaves += ",";
                            }
                        } else {
                            onlineSlaves += rs.getString(1);
                            onlineSlaves += ",";
                        }
                    }
                    rs.close();
                    onlineSlaveNodes = onlineSlaves;
                    // No listed standbys may mean the connection reached a standby, so recovery
                    // mode is checked; if the server is in recovery, the connection is dropped and
                    // the next round reconnects and bumps versions.
                    if (onlineSlaveNodes.isEmpty()) {
                        boolean isPrimary = false;
                        sql = String.format("select sys_is_in_recovery()");
                        rs = pstmt.executeQuery(sql);
                        if (rs.next()) {
                            isPrimary = !rs.getBoolean(1);
                        }
                        rs.close();
                        if (!isPrimary) {
                            //close main connection of monitor
                            try {
                                onlineMasterNode = "";
                                ctmonitor_connect.CloseConnectCluter();
                                ctmonitor_connect = null;
                            } catch (SQLException se2) {
                                ctmonitor_connect = null;
                            }
                        }
                    }
                    KBLOGGER.log(Level.SEVERE, ScramSession.implements_(""), new Object[]{onlineMasterNode, onlineSlaveNodes, mCMV2.clusterKey});
                    pstmt.close();
                } catch (SQLException se) {
                    KBLOGGER.log(Level.SEVERE, CopyManager.double_(""), new Object[]{se.getMessage(), mCMV2.clusterKey});
                    KBLOGGER.log(Level.SEVERE, se);

                    onlineSlaveNodes = "";
                    onlineMasterNode = "";

                    if (ctmonitor_connect != null) {
                        try {
                            ctmonitor_connect.CloseConnectCluter();
                            ctmonitor_connect = null;
                            KBLOGGER.log(Level.SEVERE, ScramSession.implements_(""));
                        } catch (SQLException se2) {
                            ctmonitor_connect = null;
                            KBLOGGER.log(Level.SEVERE, CopyManager.double_(""), se2);
                        }
                    }
                } catch (Exception e) {
                    try {
                        if (ctmonitor_connect != null) ctmonitor_connect.CloseConnectCluter();
                    } catch (SQLException se2) {
                        KBLOGGER.log(Level.SEVERE, CopyManager.double_(""), se2);
                    }
                    ctmonitor_connect = null;
                    KBLOGGER.log(Level.SEVERE, ScramSession.implements_(""), e);
                } finally {
                    // Set after every round, including failed ones, which releases the
                    // constructor's wait even when the cluster is unreachable.
                    monitorUp = true;
                }
                try {
                    Thread.sleep(monitorInterval * 1000);
                } catch (InterruptedException e) {
                    KBLOGGER.log(Level.SEVERE, CopyManager.double_(""), new Object[]{e.getMessage(), mCMV2.clusterKey});
                    KBLOGGER.log(Level.SEVERE, e);
                    // An interrupt during the sleep ends the thread; nothing here restarts it.
                    return;
                }
            }
        }
    }
}
