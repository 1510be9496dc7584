/*
 * Wraps one primary database connection and a set of replica connections behind the JDBC
 * Connection interface. Replicas that cannot be opened, or whose node is not listed as online, are
 * held as FakeConnection placeholders. The constructor parses the routing lists and replica
 * addresses from the connection properties and opens the primary and every replica. When master
 * check is on, it runs sys_is_in_recovery() and swaps in a replica that reports itself primary.
 * Session setters cache their value in a field and push it to the primary and every
 * non-placeholder replica. resetConnInfo replays the non-default cached values, and most metadata,
 * type and protocol calls go to the primary alone.
 */
package com.prinenia.dispatcher.entity;

import com.prinenia.Driver;
import com.prinenia.KBNotification;
import com.prinenia.KBProperty;
import com.prinenia.copy.CopyManager;
import com.prinenia.core.BaseConnection;
import com.prinenia.core.CachedQuery;
import com.prinenia.core.Encoding;
import com.prinenia.core.QueryExecutor;
import com.prinenia.core.ReplicationProtocol;
import com.prinenia.core.TransactionState;
import com.prinenia.core.TypeInfo;
import com.prinenia.core.Version;
import com.prinenia.dispatcher.core.ConnectionMangerV2;
import com.prinenia.dispatcher.executor.DispatchCallableStatementV2;
import com.prinenia.dispatcher.executor.DispatchPreparedStatementV2;
import com.prinenia.dispatcher.executor.DispatchStatementV2;
import com.prinenia.fastpath.Fastpath;
import com.prinenia.jdbc.AutoSave;
import com.prinenia.jdbc.FieldMetadata;
import com.prinenia.jdbc.KSQLSavepoint;
import com.prinenia.jdbc.KbConnection;
import com.prinenia.jdbc.PreferQueryMode;
import com.prinenia.jdbc.TimestampUtils;
import com.prinenia.largeobject.LargeObjectManager;
import com.prinenia.replication.KBReplicationConnection;
import com.prinenia.shaded.com.ongres.scram.common.bouncycastle.pbkdf2.Integers;
import com.prinenia.util.GT;
import com.prinenia.util.KBLOGGER;
import com.prinenia.util.KBobject;
import com.prinenia.util.KSQLException;
import com.prinenia.util.KSQLState;
import com.prinenia.util.LruCache;
import com.ongres.scram.common.bouncycastle.pbkdf2.RuntimeCryptoException;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

/**
 * 包含主连接以及各从连接（不可用的从连接以FakeConnection保存）
 */
public class DispatchConnection implements BaseConnection {

    /**
     * Shared manager read for the node-name map keyed by "ip:port", the online primary and replica
     * node names, per-node connection versions, the shared lastSlaveID counter and clusterKey.
     */
    public ConnectionMangerV2 pCMV2;
    /**
     * 由主机、端口、数据库名拼成的连接串
     */
    public String url;

    /**
     * Current primary. getMainConn replaces it with a FakeConnection when opening fails or the
     * node is not online, and CheckClusteInfo may replace it with a former replica; many methods
     * cast it to KbConnection.
     */
    private Connection mainConn;
    /**
     * Replica connections keyed by index string. Entries are added lazily by getSlaveConnection
     * through createSlaveConnection and may hold either a KbConnection or a FakeConnection
     * placeholder.
     */
    private Map<String, Connection> slaveConnMap = new HashMap<>();
    // key:从连接id；value:从连接信息
    private Map<String, Map<String, String>> slaveConnInfo = new HashMap<>();

    /**
     * 白名单
     */
    public List<String> whiteList;

    /**
     * 黑名单
     */
    public List<String> blackList;

    /**
     * 强制走主库的function
     */
    public List<String> masterFunctionList;

    /**
     * Parsed by initFunctionList like the other lists, so it is null when ALL_SEND_FUNCTION_LIST
     * is absent.
     */
    public List<String> allSendFunctionList;

    /**
     * 临时表
     */
    public List<String> tempTables;

    /**
     * 强制走主库的关键字
     */
    public String masterKeyword;

    /**
     *
     * 主机检测
     */
    boolean bmaster_check = false;

    /**
     * sql执行重试的次数
     */
    public int retrytimes = 0;

    /**
     * sql执行失败后，重试的时间间隔
     */
    public int retryinterval = 0;

    /**
     * 主机检测开启时，主连接创建失败的异常
     */
    SQLException master_error = null;

    /**
     * Set once at the end of the constructor when the REPLICATION property is present; isValid
     * then probes through a plain Statement instead of the cached prepared check.
     */
    private final boolean replicationConnection;

    /**
     * 当前连接的客户端信息
     */
    private Properties _clientInfo;

    /**
     * 事务是否自动提交
     */
    protected volatile boolean _autoCommit = true;

    /**
     * Reset to false by commit, rollback, ReConnectCluter and by any setAutoCommit call that
     * changes the mode; it is otherwise set only through setHasUpdate.
     */
    protected volatile boolean hasUpdate = false;

    /**
     * 记录最后一个操作的sql类型
     */
    private String lastSqlType;

    /**
     * 记录创建连接时使用的参数
     */
    public Properties m_pros = new Properties();

    /**
     * 当前连接创建时使用的密码
     */
    public String passward;
    /**
     * 当前连接创建时使用的数据库名
     */
    public String dbName;

    /**
     * Cached session values from here down are replayed by both resetConnInfo methods, and each is
     * skipped there while it still equals the default shown in its initialiser.
     */
    private int resultSetHoldability = ResultSet.CLOSE_CURSORS_AT_COMMIT;
    private boolean readOnly = false;
    /**
     * A value of 0 means setTransactionIsolation was never called, so resetConnInfo leaves the
     * isolation level alone.
     */
    private int transactionIsolation = 0;
    /**
     * 5 is treated as the unset value: resetConnInfo calls setPrepareThreshold only when this
     * differs from 5.
     */
    private int threshold = 5;
    private String schema;
    /**
     * Milliseconds, stored only after setNetworkTimeout succeeded on every connection; 0 means
     * unset for resetConnInfo.
     */
    private int networkTimeout;
    private AutoSave autoSave;
    /**
     * Replica index fixed at construction when STABLE_SLAVE is true or LOADBALANCE_STRATEGY is 2,
     * and -1 when there are no replicas.
     */
    public int stable_slave_key;
    /**
     * Seeded from the manager's shared counter, so each new DispatchConnection starts from a
     * different value.
     */
    public AtomicInteger lastSlaveID=new AtomicInteger(0);
    protected Map<String, Class<?>> typemap;
    private Executor exec;
    /**
     * Until setNetworkTimeout succeeds, getNetworkTimeout derives its answer from SOCKET_TIMEOUT
     * instead of networkTimeout.
     */
    private boolean hasSetNetworkTimeout;
    private boolean flushCacheOnDeallocate = true;
    private int transStatus;
    /**
     * 0 means setDefaultFetchSize was never called, so resetConnInfo does not push a fetch size.
     */
    private int fetchSize;
    /**
     * Number of distinct replica node IDs found by initSlavesInfo; getAllSlaveConn and
     * checkslavestatus walk indices 0 to slaveCount-1.
     */
    public int slaveCount;
    /**
     * 从连接key的前缀
     */
    public static String SLAVE = "";

    /**
     * The order of steps matters: initSlavesInfo must run before the stable key is computed and
     * before getAllSlaveConn, because both depend on slaveCount and slaveConnInfo. url must be set
     * before getMasterConnection, which passes it when it has to reopen the primary.
     */
    public DispatchConnection(KbConnection main_Conn, String pass_ward, String db_Name, Properties prop_s,
            ConnectionMangerV2 cCMV2) throws SQLException {
        pCMV2 = cCMV2;
        mainConn = main_Conn;
        passward = pass_ward;
        dbName = db_Name;
        m_pros = prop_s;
        bmaster_check = KBProperty.MASTER_CHECK.getBoolean(prop_s);
        // Takes the next value of the manager's counter; lastSlaveID then advances on its own for
        // this connection.
        lastSlaveID.set(pCMV2.lastSlaveID.getAndIncrement());
        retrytimes = KBProperty.RETRYTIMES.getIntNoCheck(prop_s);
        retryinterval = KBProperty.RETRYINTERVAL.getIntNoCheck(prop_s);
        // Each list is null when its property is absent; otherwise it holds the comma-separated
        // names normalised by initFunctionList.
        whiteList = initFunctionList(KBProperty.WHITELIST.get(prop_s));
        blackList = initFunctionList(KBProperty.BLACKLIST.get(prop_s));
        masterFunctionList = initFunctionList(KBProperty.MASTERFUNCTIONLIST.get(prop_s));
        tempTables = initFunctionList(KBProperty.TEMPTABLE.get(prop_s));
        masterKeyword = KBProperty.MASTER_KEYWORD.get(prop_s);
        allSendFunctionList = initFunctionList(KBProperty.ALL_SEND_FUNCTION_LIST.get(prop_s));
        // Fills slaveConnInfo and slaveCount, or throws INVALID_PARAMETER_VALUE when the node list
        // and address lists do not line up.
        initSlavesInfo(m_pros);
        if (KBProperty.STABLE_SLAVE.getBoolean(m_pros) || KBProperty.LOADBALANCE_STRATEGY.getInt(m_pros) == 2) {
            if (slaveCount > 0) {
                // The counter value modulo slaveCount picks the index. For example, a counter of 7
                // with 3 replicas gives 7 % 3 = 1, so this connection sticks to replica "1".
                // Math.abs keeps the result non-negative if the counter has wrapped past
                // Integer.MAX_VALUE.
                stable_slave_key = Math.abs(lastSlaveID.getAndIncrement() % slaveCount);
            } else {
                stable_slave_key = -1;
            }
        }
        url = getUrl();
        // Only reopens when the primary passed in is null or closed; otherwise it returns it
        // unchanged.
        getMasterConnection();
        // Opens every replica now, storing a FakeConnection for each one that cannot be reached.
        getAllSlaveConn();
        // With master check on, getMainConn stores opening errors in master_error instead of
        // throwing, and CheckClusteInfo then confirms or replaces the primary.
        if (bmaster_check) {
            CheckClusteInfo(prop_s);
        }
        // Assigned last because it is final and every earlier step can throw.
        replicationConnection = KBProperty.REPLICATION.get(m_pros) != null;
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        return mainConn.getMetaData();
    }

    /**
     * Driver-specific calls from here on cast mainConn to KbConnection and are answered by the
     * primary only; replicas are not consulted.
     */
    @Override
    public Object getObject(String type, String s, byte[] _value) throws SQLException {
        return ((KbConnection) mainConn).getObject(type, s, _value);
    }

    @Override
    public LargeObjectManager getLargeObjectAPI() throws SQLException {
        return ((KbConnection) mainConn).getLargeObjectAPI();
    }

    @Override
    public KBReplicationConnection getReplicationAPI() {
        return ((KbConnection) mainConn).getReplicationAPI();
    }

    @Override
    public Array createArrayOf(String typeName, Object elements) throws SQLException {
        return ((KbConnection) mainConn).createArrayOf(typeName, elements);
    }

    @Override
    public int getPrepareThreshold() {
        return ((KbConnection) mainConn).getPrepareThreshold();
    }

    @Override
    public boolean binaryTransferSend(int oid) {
        return ((KbConnection) mainConn).binaryTransferSend(oid);
    }

    @Override
    public int getDefaultFetchSize() {
        return ((KbConnection) mainConn).getDefaultFetchSize();
    }

    @Override
    public int getHoldability() throws SQLException {
        return mainConn.getHoldability();
    }

    /**
     * Statements receive this wrapper rather than a single physical connection, and their
     * execution is handled by DispatchStatementV2.
     */
    @Override
    public Statement createStatement(int _resultSetType, int _resultSetConcurrency) throws SQLException {
        try {
            return new DispatchStatementV2(this ,_resultSetType,_resultSetConcurrency);
        } catch (RuntimeException e) {
            throw e ;
        }
    }
    /**
     * Replaces the properties that getMainConn and createSlaveConnection read when they reopen
     * connections.
     */
    public void setConnectionProperties(Properties prp_s){
        m_pros = prp_s ;
    }
    @Override
    public PreparedStatement prepareStatement(String _sql, int _resultSetType, int _resultSetConcurrency) throws SQLException {
        try {
            return new DispatchPreparedStatementV2(this , _sql ,_resultSetType,_resultSetConcurrency);
        } catch (RuntimeException e) {
            throw e ;
        }
    }
    /**
     * Verifies the configured primary with CheckIsMaster. If it fails, the method promotes the
     * first replica that passes and demotes the old primary into that replica's slot. It then
     * rewrites KB_HOST, KB_PORT, SLAVE_ADD and SLAVE_PORT in prop_s so later reconnects use the
     * real topology. If no connection passes, it closes everything and throws.
     */
    public boolean CheckClusteInfo(Properties prop_s) throws SQLException {
    	boolean bUpdateInfo = false ;
		// Logs the configured primary and replica addresses and ports taken from prop_s.
		if (KBLOGGER.isLoggable(Level.INFO)) {
    		KBLOGGER.log(Level.INFO, Integers.finally_("") + KBProperty.KB_HOST.get(prop_s) + RuntimeCryptoException.byte_("") + KBProperty.KB_PORT.get(prop_s) +
    								Integers.finally_("") + KBProperty.SLAVE_ADD.get(prop_s) + RuntimeCryptoException.byte_("") + KBProperty.SLAVE_PORT.get(prop_s) + Integers.finally_("")) ;
		}
		// Kept so that the previous primary can be demoted and stored under the promoted replica's
		// key.
		Connection oldMasterConn = mainConn ;

		// 配置中的主机信息是否真实主机地址
		if (!CheckIsMaster(mainConn)) {
			// Reaching here means the configured primary failed the check, so the information will
			// be rewritten or the method will throw.
			bUpdateInfo = true ;
			Connection newMasterConn = null;
			String Key = null;
			if (bUpdateInfo) {
				if (KBLOGGER.isLoggable(Level.INFO)) {
		    		KBLOGGER.log(Level.INFO, RuntimeCryptoException.byte_("") + slaveConnMap.size() + Integers.finally_("") + slaveConnMap.toString() + RuntimeCryptoException.byte_(""));
		    	}
				// 查找真实主机
				for (Map.Entry<String, Connection> entity : slaveConnMap.entrySet()) {
					// Placeholders and closed replicas fail CheckIsMaster, so only live replicas
					// can be promoted.
					Connection conn = entity.getValue() ;
					if (CheckIsMaster(conn)) {
						Key = entity.getKey() ;
						newMasterConn = conn ;
						// 设置为主连接
						setMasterConnection(newMasterConn);
						// Only a real connection is flagged as a replica; a FakeConnection
						// placeholder is moved into the map as it is.
						if (!(oldMasterConn instanceof FakeConnection))
							((KbConnection)oldMasterConn).setIsSlave(true) ;
						// 将原主连接挪进从中
						slaveConnMap.put(Key, oldMasterConn) ;
						// 更新从连接的信息
						bUpdateInfo = true ;
						// The first replica that passes wins; map iteration order decides which
						// one when several pass.
						break ;
					}
				}
				// newMasterConn stays null when no replica passed, and the recheck below then
				// throws.
				if (newMasterConn != null) {
					String old_master_ip = KBProperty.KB_HOST.get(prop_s);
					String old_master_port = KBProperty.KB_PORT.get(prop_s);
					String old_slave_ip = KBProperty.SLAVE_ADD.get(prop_s);
					String old_slave_port = KBProperty.SLAVE_PORT.get(prop_s);

					// 将真实主机信息以及旧主机信息更新到从信息
    				String new_master_ip = ((KbConnection)newMasterConn).getHostIps() ;
    				// The promoted connection's own host and port lists become the new primary
    				// address in prop_s.
    				KBProperty.KB_HOST.set(prop_s, new_master_ip);
    				String new_master_port = ((KbConnection)newMasterConn).getHostPorts() ;
    				KBProperty.KB_PORT.set(prop_s, new_master_port);

    				// Copies into ArrayLists because the lists returned by Arrays.asList cannot
    				// shrink, and remove is needed below.
    				List<String> slave_add_list = new ArrayList<String>(Arrays.asList(old_slave_ip.split(",")));
    		    	List<String> slave_port_list = new ArrayList<String>(Arrays.asList(old_slave_port.split(",")));
    		    	List<String> master_add_list = new ArrayList<String>(Arrays.asList(new_master_ip.split(",")));
    		    	List<String> master_port_list = new ArrayList<String>(Arrays.asList(new_master_port.split(",")));
    		    	// Drops each promoted-primary address from the replica lists, matching host
    		    	// and port pairwise and removing only the first matching pair.
    		    	for (int i = 0; i < master_add_list.size(); i++) {
    		    		for (int j = 0; j < slave_add_list.size(); j++) {
    						if (master_add_list.get(i).equals(slave_add_list.get(j))
    								&&  master_port_list.get(i).equals(slave_port_list.get(j))) {
    							slave_add_list.remove(j);
    							slave_port_list.remove(j);
    							break;
    						}
    		    		}
    		    	}

    				// Builds the new replica list as the old primary followed by the remaining
    				// replicas. For example, old primary A:5432 with replicas "B,C" on "5432,5433"
    				// and C:5433 promoted leaves [B], so SLAVE_ADD becomes "A,B" and SLAVE_PORT
    				// "5432,5432". The list's brackets are cut off and spaces removed.
    				KBProperty.SLAVE_ADD.set(prop_s, old_master_ip + (old_master_ip.endsWith(",")?"":",") + slave_add_list.toString().substring(1, slave_add_list.toString().length() - 1).replace(" ", ""));
    				KBProperty.SLAVE_PORT.set(prop_s, old_master_port + (old_master_port.endsWith(",")?"":",") + slave_port_list.toString().substring(1, slave_port_list.toString().length() - 1).replace(" ", ""));
    				// The promoted replica's key now describes the old primary's address, so
    				// createSlaveConnection and setSlaveToFakebyKey use the right host.
    				HashMap<String, String> info = new HashMap<String, String>() ;
    				info.put("ip", old_master_ip) ;
    				info.put("port", old_master_port) ;
    				slaveConnInfo.put(Key, info) ;

    				// 更新连接串信息，保证重置连接时使用的连接串为正确。
    				m_pros = prop_s ;

    				// Logs the old and new primary host and port.
    				if (KBLOGGER.isLoggable(Level.INFO)) {
    					String msg = String.format(Integers.finally_("") + old_master_ip + RuntimeCryptoException.byte_("") + old_master_port
    						+ Integers.finally_("") + new_master_ip + RuntimeCryptoException.byte_("") + new_master_port);
    					KBLOGGER.log(Level.INFO, msg);
    	    		}
				}
			}
			// 再次判断是否是主机
			if (!CheckIsMaster(mainConn)) {
				// Neither the configured primary nor any replica passed, so every connection is
				// closed before the connection error is thrown with the manager's clusterKey.
				close() ;

				throw new KSQLException(Integers.finally_("") + pCMV2.clusterKey, KSQLState.CONNECTION_UNABLE_TO_CONNECT);
			}
		}
		// Returns false when the configured primary passed the first check; a true return means
		// the search ran and the recheck passed.
		return bUpdateInfo;
    }
    @Override
    public String getParameterStatus(String parameterName) {
        return ((KbConnection) mainConn).getParameterStatus(parameterName);
    }
    public String getLastSqlType() {
        return lastSqlType;
    }

    /**
     * The key must exist in slaveConnInfo. A real connection is opened only when CLUSTER_MONITOR
     * is set or the node is listed as online; otherwise, or when opening fails, a FakeConnection
     * is stored and returned.
     */
    public Connection createSlaveConnection(String _key) throws SQLException {
		Map<String, String> slaveConnPp = slaveConnInfo.get(_key);
		String slaveUrl = Integers.finally_("") + slaveConnPp.get(RuntimeCryptoException.byte_("")) + Integers.finally_("")
				+ slaveConnPp.get(RuntimeCryptoException.byte_("")) + Integers.finally_("") + dbName;
		KBLOGGER.log(Level.SEVERE, RuntimeCryptoException.byte_("") + _key + Integers.finally_("") + slaveUrl);
		// The node name is resolved from the first host and first port only, in "ip:port" form,
		// matching the keys of the manager's nodeMap.
		String nodeAddress = slaveConnPp.get("ip").split(",")[0] + ":"
				+ slaveConnPp.get("port").split(",")[0];
		String nodeName = pCMV2.nodeMap.get(nodeAddress);

		// Online replica names are looked up as the name followed by a comma; a node that is
		// currently the online primary is also accepted.
		if (m_pros.getProperty("CLUSTER_MONITOR") != null
					|| pCMV2.onlineSlaveNodes.contains(nodeName + ",")
					|| pCMV2.onlineMasterNode.equals(nodeName)
				) {
			try {
				// m_pros becomes the defaults of the new Properties, so the host and port
				// overrides below do not touch m_pros while every other setting is read through.
				Properties prp = new Properties(m_pros) ;
				KBProperty.KB_HOST.set(prp, slaveConnPp.get("ip")) ;
				KBProperty.KB_PORT.set(prp, slaveConnPp.get("port")) ;
				KbConnection slaveConn = new KbConnection(Driver.hostSpecs(prp), Driver.user(prp), Driver.database(prp), prp, slaveUrl, pCMV2._connVersion.get(nodeName), pCMV2);
				// Links the replica back to this wrapper and to the current primary, and flags it
				// as a replica.
				slaveConn.setDispatchConn(this);
		    	slaveConn.setMasterConnection(mainConn);
		    	slaveConn.setIsSlave(true);
				// Replaces any previous entry for the key, including a FakeConnection placeholder.
				slaveConnMap.put(_key, slaveConn) ;
				if (KBLOGGER.isLoggable(Level.INFO)) {
					KBLOGGER.log(Level.INFO, RuntimeCryptoException.byte_(""),this,slaveUrl);
				}

				return slaveConn ;
			} catch (SQLException e) {
				// Opening errors are logged and never thrown; the caller gets a placeholder
				// instead.
				String msg = String.format(Integers.finally_(""),
						_key, nodeName,e.getMessage());
				if (KBLOGGER.isLoggable(Level.SEVERE)) {
					KBLOGGER.log(Level.SEVERE, msg);
						KBLOGGER.log(Level.SEVERE,e);
				}
				// 创建失败，设置为FakeConnection
				return setSlaveToFakebyKey(_key) ;
			}
		}else {
			// Logs the key and node name before storing a placeholder for the node that is not
			// online.
			String msg = String.format(Integers.finally_(""), _key, nodeName);
			if (KBLOGGER.isLoggable(Level.INFO)) {
				KBLOGGER.log(Level.INFO, msg);
			}
			return setSlaveToFakebyKey(_key) ;
		}
    }
    /**
     * Cached for resetConnInfo and pushed to the primary and live replicas. This override declares
     * no checked exception, so a failure while collecting replicas is printed and the loop is
     * abandoned.
     */
    @Override
    public void setFlushCacheOnDeallocate(boolean flushCacheOnDeallocate) {
        this.flushCacheOnDeallocate = flushCacheOnDeallocate;
        ((KbConnection) mainConn).setFlushCacheOnDeallocate(flushCacheOnDeallocate);

        try {
            for (Connection conns:this.getAllSlaveConn()
                 ) {
                if(!( conns instanceof FakeConnection ))
                ((KbConnection)conns).setFlushCacheOnDeallocate(flushCacheOnDeallocate);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void purgeTimerTasks() {
    	((KbConnection) mainConn).purgeTimerTasks() ;
    }
    public void setLastSqlType(String lastSqlType) {
        this.lastSqlType = lastSqlType;
    }
    /**
     * This wrapper always reports itself as not a replica, and setting the flag has no effect.
     */
    @Override
    public void setIsSlave(boolean isSlave) {
    }

    @Override
    public boolean isSlave() {
        return false;
    }

    @Override
    public boolean isDatabaseSupportRowid() {
        return ((KbConnection) mainConn).isDatabaseSupportRowid();
    }
    @Override
    public String getClientInfo(String name) throws SQLException {
        return mainConn.getClientInfo(name);
    }

    @Override
    public void addDataType(String type, String className) {
        ((KbConnection) mainConn).addDataType(type, className);
    }
    @Override
    public String escapeLiteral(String literal) throws SQLException {
        return ((KbConnection) mainConn).escapeLiteral(literal);
    }

    @Override
    public PreparedStatement prepareStatement(String _sql, int _resultSetType, int _resultSetConcurrency, int _resultSetHoldability) throws SQLException {
        return new DispatchPreparedStatementV2(this, _sql, _resultSetType,_resultSetConcurrency,_resultSetHoldability);
    }

    @Override
    public PreparedStatement prepareStatement(String _sql) throws SQLException {
        return new DispatchPreparedStatementV2(this, _sql);
    }

    @Override
    public byte[] encodeString(String str) throws SQLException {
        return ((KbConnection) mainConn).encodeString(str);
    }
    @Override
    public CachedQuery createQuery(String _sql, boolean escapeProcessing, boolean isParameterized, String... _columnNames) throws SQLException {
        return ((KbConnection) mainConn).createQuery(_sql, escapeProcessing, isParameterized, _columnNames);
    }
    /**
     * 根据连接参数初始化从库信息
     * @param pros
     * @throws KSQLException
     */
    public void initSlavesInfo(Properties pros) throws KSQLException {
		// The first KB_HOST-count entries of NODE_LIST belong to the primary, and the rest pair
		// one-to-one with SLAVE_ADD and SLAVE_PORT. Replica addresses sharing a node ID are joined
		// by commas under that ID. For example, NODE_LIST "n1,n2,n3,n2" with KB_HOST "h1" and
		// SLAVE_ADD "h2,h3,h4" gives n2 = "h2,h4" and n3 = "h3", so slaveCount is 2.
		Map<String, Map<String, String>> cnnInfo = new HashMap<>() ;
		String node_list = KBProperty.NODE_LIST.get(pros);
		if (null != node_list && !node_list.isEmpty()) {
		    // Node IDs are split on commas without trimming, so spaces become part of the ID.
		    String[] nodeIDs = node_list.split(",");

		    // Only the count of primary hosts is used here, to find where the replica entries
		    // begin in the node list.
		    String[] ip = KBProperty.KB_HOST.get(pros).split(",");

		    String slave_add = KBProperty.SLAVE_ADD.get(pros);
		    String slave_port = KBProperty.SLAVE_PORT.get(pros);

		    String[] slave_ip;
		    if (null != slave_add && !slave_add.isEmpty()) {
		    	slave_ip = slave_add.split(",");
		    }else {
		    	slave_ip = new String[0] ;
		    }
		    String[] slave_ports;
			if (null != slave_port && !slave_port.isEmpty()) {
				slave_ports = slave_port.split(",");
			}else {
				slave_ports = new String[0] ;
			}

		    // Every replica host needs exactly one port; an empty SLAVE_ADD and an empty
		    // SLAVE_PORT both give zero-length arrays and pass.
		    if (slave_ip.length != slave_ports.length) {
		        throw new KSQLException(Integers.finally_(""),
		                KSQLState.INVALID_PARAMETER_VALUE);
		    }
		    // The node list must cover primary hosts plus replica hosts exactly, so that index i
		    // minus ip.length lines up with the replica arrays.
		    if (nodeIDs.length != slave_ip.length + ip.length ){
                throw new KSQLException(RuntimeCryptoException.byte_(""), KSQLState.INVALID_PARAMETER_VALUE);
            }

            //构建从库信息
		    for (int i = ip.length; i < nodeIDs.length;) {
                // A repeated node ID extends the existing entry, keeping its ip and port strings
                // in the same order.
                Map<String,String> pp = cnnInfo.get(nodeIDs[i]) ;
                if (pp == null) {
                    pp = new HashMap<String, String>() ;
                    pp.put("ip", slave_ip[i-ip.length]) ;
                    pp.put("port", slave_ports[i-ip.length]) ;
                    cnnInfo.put(nodeIDs[i], pp) ;
                }else {
                    pp.put("ip",pp.get("ip") + "," + slave_ip[i-ip.length]) ;
                    pp.put("port",pp.get("port") + "," + slave_ports[i-ip.length]) ;
                    cnnInfo.put(nodeIDs[i], pp) ;
                }
                i++;
		    }
			// Cleared so that calling this again cannot leave stale indices behind.
			slaveConnInfo.clear() ;
		    int j = 0 ;
		    // Node IDs are renumbered "0", "1" and so on in HashMap iteration order, so which node
		    // gets index 0 is not fixed by the order of the property.
		    for (String key:cnnInfo.keySet()){
		    	slaveConnInfo.put(j + "",cnnInfo.get(key)) ;
		    	j++ ;
			}
		    // Counts distinct replica node IDs, not replica addresses.
		    slaveCount = j ;
		}else {
			// NODE_LIST is mandatory; a missing or empty value is rejected.
			throw new KSQLException(Integers.finally_(""), KSQLState.INVALID_PARAMETER_VALUE);
		}
	}
    @Override
    public CallableStatement prepareCall(String _sql, int _resultSetType, int _resultSetConcurrency) throws SQLException {
        return new DispatchCallableStatementV2(this,_sql,_resultSetType,_resultSetConcurrency);
    }
    @Override
    public NClob createNClob() throws SQLException {
        return mainConn.createNClob();
    }
    /**
     * Closes the primary, then every entry already in the map, placeholders included. Each failure
     * is logged and skipped so the remaining connections still close. Unlike the broadcast
     * setters, it never creates missing replicas.
     */
    @Override
    public void close() throws SQLException {
        try {
            KBLOGGER.log(Level.INFO,Integers.finally_(""));
            mainConn.close();
        } catch (SQLException e) {
            if( KBLOGGER.isLoggable(java.util.logging.Level.SEVERE) ){
                KBLOGGER.log(java.util.logging.Level.SEVERE, RuntimeCryptoException.byte_(""), e.getMessage());
                KBLOGGER.log(java.util.logging.Level.SEVERE, e);
            }
        }
        //关闭从连接
        for (Iterator<Connection> iterator = slaveConnMap.values().iterator(); iterator.hasNext();) {
			try {
				Connection conn = iterator.next();
				conn.close();
			} catch (SQLException e) {
				KBLOGGER.log(java.util.logging.Level.SEVERE, Integers.finally_(""), e.getMessage());
				KBLOGGER.log(java.util.logging.Level.SEVERE, e);
			}

		}
    }
    @Override
    public PreparedStatement prepareStatement(String _sql, int autoGeneratedKeys) throws SQLException {
        return new  DispatchPreparedStatementV2(this,_sql,autoGeneratedKeys) ;
    }

    @Override
    public boolean isWrapperFor(Class<?> clz) throws SQLException {
        return mainConn.isWrapperFor(clz);
    }

    /**
     * Aborts the primary first; collecting replicas through getAllSlaveConn can open replicas that
     * did not exist yet.
     */
    @Override
    public void abort(Executor exec) throws SQLException {
        mainConn.abort(exec);
        for (Connection slaveConn:this.getAllSlaveConn()
        ) {
            if(!(slaveConn instanceof FakeConnection))
            slaveConn.abort(exec);
        }
    }

    public boolean isUseSlaveSynRead() {
        return false;
    }
    /**
     * Commits the primary before the replicas. If any commit throws, the rest are skipped and the
     * update flag and last SQL type are not reset.
     */
    @Override
    public void commit() throws SQLException {
        KBLOGGER.log(Level.INFO,RuntimeCryptoException.byte_(""));
        mainConn.commit();
        for (Connection slaveConn:this.getAllSlaveConn()
        ) {
            if(!(slaveConn instanceof FakeConnection))
            slaveConn.commit();
        }
        // Clearing these marks the start of a new transaction for the dispatch statements that
        // read them.
        setHasUpdate(false);
        setLastSqlType(null);
    }
    @Override
    public CallableStatement prepareCall(String _sql, int _resultSetType, int _resultSetConcurrency, int _resultSetHoldability) throws SQLException {
        return new DispatchCallableStatementV2(this,_sql,_resultSetType,_resultSetConcurrency,_resultSetHoldability);
    }
    public void setTransStatus(int transStatus) {
		this.transStatus = transStatus;
	}
	@Override
    public PreferQueryMode getPreferQueryMode() {
        return ((KbConnection) mainConn).getPreferQueryMode();
    }

    @Override
    public CallableStatement prepareCall(String _sql) throws SQLException {
        return new DispatchCallableStatementV2(this,_sql);
    }
    /**
     * 返回所有从连接
     * @return
     */
    public List<Connection> getAllSlaveConn() throws SQLException {
        KBLOGGER.log(Level.INFO,Integers.finally_("") + slaveCount + RuntimeCryptoException.byte_(""));
        // Fetches indices 0 to slaveCount-1 in order through getSlaveConnection, which creates
        // missing entries and replaces closed or recovered ones. Every broadcast call can
        // therefore open connections, and the list still contains FakeConnection placeholders that
        // callers skip.
        List<Connection> list = new ArrayList<Connection>() ;
        for (int i = 0; i < slaveCount; i++) {
            list.add(getSlaveConnection(SLAVE +i)) ;
        }
        return list;
    }
    /**
     * A negative timeout is rejected, and a closed primary gives false without any query.
     * Otherwise a probe query runs; success means valid, and so does an error whose state marks a
     * failed transaction. Any other error is logged and gives false.
     */
    @Override
    public boolean isValid(int _timeout) throws SQLException {
        if ( _timeout < 0 ) {
            throw new KSQLException(GT.tr(RuntimeCryptoException.byte_(""), _timeout),
                    KSQLState.INVALID_PARAMETER_VALUE);
        }

        if ( isClosed() ) {
            return false;
        }

        try {

            // Replication connections get a fresh Statement per check that is closed right away;
            // other connections reuse checkConnectionQuery, prepared once.
            if ( replicationConnection ) {
                try (Statement statement = createStatement()) {
                statement.execute(Integers.finally_(""));
                }
            } else {
                if ( checkConnectionQuery == null ) {
                    checkConnectionQuery = prepareStatement("");
                }
				checkConnectionQuery.setQueryTimeout(_timeout);
				checkConnectionQuery.executeUpdate();

            }
            return true;
        } catch (SQLException e) {
            if ( KSQLState.IN_FAILED_SQL_TRANSACTION.getState().equals(e.getSQLState()) ) {
                return true;
            }

            KBLOGGER.log(Level.WARNING, GT.tr(RuntimeCryptoException.byte_("")), e);
        }
        return false;
    }

    /**
     * 检查当前连接对象是否是主机
     */
    public boolean CheckIsMaster(Connection _conn){
    	// Null, placeholder and closed connections count as not primary, and so does any SQL error
    	// or an empty result.
    	boolean bMaster = false ;

    	try {

	    	if ((null == _conn) || (_conn instanceof FakeConnection)){
	    		return bMaster ;
	    	}

			KBLOGGER.log(Level.INFO,Integers.finally_("")+((KbConnection)_conn).getURL()+RuntimeCryptoException.byte_("") );
	    	// 判断连接是否有效
	    	if (_conn.isClosed()){
	    		return bMaster ;
	    	}
	    	// 判断主机状态
            try (Statement stmt = _conn.createStatement(); ResultSet rs = stmt.executeQuery("select sys_is_in_recovery()")) {
            if (rs.next()) {
            	// The server is primary when sys_is_in_recovery() returns false.
            	bMaster = !rs.getBoolean(1);
            }
            }

    	} catch (SQLException e) {
    		KBLOGGER.log(java.util.logging.Level.SEVERE, RuntimeCryptoException.byte_(""), e.getMessage());
            KBLOGGER.log(java.util.logging.Level.SEVERE, e);
		}

    	return bMaster ;
    }
	public boolean isCompatibleOldDateFormat() {
		return false;
	}
    @Override
    public Map<String, String> getParameterStatuses() {
        return ((KbConnection) mainConn).getParameterStatuses();
    }

    /**
     * Reopens the primary if it is null or closed, and lets checkslavestatus flag recovered
     * placeholders and replace dead replicas. getAllSlaveConn then recreates the flagged entries,
     * and the transaction flags are reset last.
     */
    public void ReConnectCluter() throws SQLException{
    	// 重新检查主机
    	getMasterConnection();

    	// 检查从机状态
    	checkslavestatus() ;

    	// 重置从信息
    	getAllSlaveConn() ;

        // 重置事务状态
        setHasUpdate(false);
        setLastSqlType(null);
    }
    /**
     * Sets savepoints on the replicas first and returns only the primary's savepoint; the replica
     * savepoints are not kept.
     */
    @Override
    public Savepoint setSavepoint() throws SQLException {
        for (Connection slaveConn:this.getAllSlaveConn()
        ) {
            if(!(slaveConn instanceof FakeConnection))
            slaveConn.setSavepoint();
        }
        return mainConn.setSavepoint();
    }
    @Override
    public String getCatalog() throws SQLException {
        return mainConn.getCatalog();
    }
    @Override
    public Clob createClob() throws SQLException {
        return mainConn.createClob();
    }

    @Override
    public Blob createBlob() throws SQLException {
        return mainConn.createBlob();
    }

    @Override
    public TimestampUtils getTimestampUtils() {
        return ((KbConnection) mainConn).getTimestampUtils();
    }

    /**
     * Cached for resetConnInfo and pushed to the primary and live replicas.
     */
    @Override
    public void setDefaultFetchSize(int fetchSize) throws SQLException {
		this.fetchSize = fetchSize;
        ((KbConnection) mainConn).setDefaultFetchSize(fetchSize);
        for (Connection slaveConn:this.getAllSlaveConn()
        ) {
            if(!(slaveConn instanceof FakeConnection))
            ((KbConnection)slaveConn).setDefaultFetchSize(fetchSize);
        }
    }
	public int getTransStatus() {
		return transStatus;
	}
    @Override
    public int getTransactionIsolation() throws SQLException {
        return mainConn.getTransactionIsolation();
    }

    /**
     * Cached for resetConnInfo; getTransactionIsolation still asks the primary rather than this
     * field.
     */
    @Override
    public void setTransactionIsolation(int level) throws SQLException {
        this.transactionIsolation = level;
        mainConn.setTransactionIsolation(level);
        for (Connection slaveConn:this.getAllSlaveConn()
        ) {
            if(!(slaveConn instanceof FakeConnection))
            slaveConn.setTransactionIsolation(level);
        }
    }

    /**
     * The caller's map object is kept as-is and handed to every connection.
     */
    @Override
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        typemap = map;
        mainConn.setTypeMap(map);
        for (Connection slaveConn:this.getAllSlaveConn()
        ) {
            if(!(slaveConn instanceof FakeConnection))
            slaveConn.setTypeMap(map);
        }
    }

    @Override
    public Array createArrayOf(final String typeName, final Object[] elements) throws SQLException {
        return mainConn.createArrayOf(typeName, elements);
    }
    @Override
    public TypeInfo getTypeInfo() {
        return ((KbConnection) mainConn).getTypeInfo();
    }
    @Override
    public void addDataType(String type, Class<? extends KBobject> klass) throws SQLException {
        ((KbConnection) mainConn).addDataType(type, klass);
    }
    @Override
    public LruCache<FieldMetadata.Key, FieldMetadata> getFieldMetadataCache() {
        return ((KbConnection) mainConn).getFieldMetadataCache() ;
    }
	public Connection setSlaveToFakebyKey(String _key) throws SQLException {
		// 设置为FakeConnection
		Map<String, String> slaveConnPp = slaveConnInfo.get(_key);
		String msg = String.format(RuntimeCryptoException.byte_(""),
				_key, slaveConnPp.get(Integers.finally_("")) + RuntimeCryptoException.byte_("") + slaveConnPp.get(Integers.finally_("")));
		if (KBLOGGER.isLoggable(Level.SEVERE)) {
			KBLOGGER.log(Level.SEVERE, msg);
		}
		// Uses the first host and first port of the comma-joined lists. Integer.valueOf throws
		// NumberFormatException when that port is not numeric.
		FakeConnection fake_con = new FakeConnection(_key, slaveConnPp.get("ip").split(",")[0]
				, Integer.valueOf (slaveConnPp.get("port").split(",")[0]));
		slaveConnMap.put(_key, fake_con) ;
		return fake_con ;
	}
    @Override
    public void execSQLUpdate(String s) throws SQLException {
        ((KbConnection) mainConn).execSQLUpdate(s);
    }
    /**
     * Rolls back the primary, then each live replica, and resets the flags only if every rollback
     * succeeded.
     */
    @Override
    public void rollback() throws SQLException {
        KBLOGGER.log(java.util.logging.Level.INFO,Integers.finally_(""));
        mainConn.rollback();
        for (Connection slaveConn:this.getAllSlaveConn()
        ) {
            if(!(slaveConn instanceof FakeConnection))
            slaveConn.rollback();
        }
        setHasUpdate(false);
        setLastSqlType(null);
    }

    @Override
    public void cancelQuery() throws SQLException {
        ((KbConnection) mainConn).cancelQuery();
    }

    /**
     * The connection is cast to KbConnection, linked back to this wrapper and flagged as primary;
     * it is not checked with CheckIsMaster here.
     */
    @Override
    public void setMasterConnection(Connection _conn) {
    	mainConn = ((KbConnection) _conn) ;
    	((KbConnection) mainConn).setDispatchConn(this);
        ((KbConnection) mainConn).setIsSlave(false);
    }

    /**
     * Reads client_addr from the primary's sys_stat_replication, joins the addresses with commas
     * and writes them into _prop as SLAVE_ADD, with no rows giving an empty string. SLAVE_PORT is
     * left untouched. The returned Properties uses _prop as its defaults.
     */
    public Properties UpdateSlaveinfoFromMaster(Properties _prop) throws SQLException {

    	try (Statement stmt = mainConn.createStatement(); ResultSet rs = stmt.executeQuery("select client_addr from sys_stat_replication")) {
        StringBuffer slave_add = new StringBuffer("");
        while (rs.next()) {
        	// The comma goes before every address except the first, so there is no trailing
        	// separator.
        	if (slave_add.length() == 0) {
        		slave_add.append(rs.getString("client_addr")) ;
        	}else {
        		slave_add.append(",");
        		slave_add.append(rs.getString("client_addr")) ;
        	}

        }
        KBProperty.SLAVE_ADD.set(_prop, slave_add.toString());
        }
        return new Properties(_prop);
	}

    @Override
    public Statement createStatement(int _resultSetType, int _resultSetConcurrency, int _resultSetHoldability) throws SQLException {
        return new DispatchStatementV2(this,_resultSetType,_resultSetConcurrency,_resultSetHoldability);
    }
    /**
     * Cached for resetConnInfo and pushed to every live connection; failures while collecting
     * replicas are printed, because this override declares no checked exception.
     */
    @Override
    public void setAutosave(AutoSave autoSave) {
    	this.autoSave = autoSave;
    	((KbConnection) mainConn).setAutosave(autoSave);
        try {
            for (Connection conns:this.getAllSlaveConn()
            ) {
                if(!( conns instanceof FakeConnection ))
                ((KbConnection)conns).setAutosave(autoSave);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public KBNotification[] getNotifications(int _timeoutMillis) throws SQLException {
        return ((KbConnection) mainConn).getNotifications(_timeoutMillis);
    }
    @Override
    public String nativeSQL(String _sql) throws SQLException {
        return mainConn.nativeSQL(_sql);
    }
    /**
     * Delegates to getMainConn, which reopens the primary when it is null or closed.
     */
    @Override
    public Connection getMasterConnection() throws SQLException {
        return getMainConn();
    }

    @Override
    public PreparedStatement prepareStatement(String _sql, int[] _columnIndexes) throws SQLException {
        return new DispatchPreparedStatementV2(this, _sql, _columnIndexes);
    }

	public Connection getMainConn() throws SQLException {
		// 判断是否需要创建主连接
		if ((null == mainConn) || (mainConn.isClosed())) {
			KbConnection masterConn = null ;
			// 获取主机信息
			String master_ip = Driver.hostSpecs(m_pros)[0].getHost() ;
			int master_port = Driver.hostSpecs(m_pros)[0].getPort() ;
	    	String nodeAddress = master_ip + ":" + master_port;
			String nodeName = pCMV2.nodeMap.get(nodeAddress);
			// Opens only under cluster monitoring, or when the node is the online primary or in
			// the online replica list; otherwise a placeholder is stored without an error.
			if (m_pros.getProperty("CLUSTER_MONITOR") != null
						|| pCMV2.onlineMasterNode.equals(nodeName)
						|| pCMV2.onlineSlaveNodes.contains(nodeName + ",")
					) {
				boolean bFailed = false ;
				try {
					masterConn = new KbConnection(Driver.hostSpecs(m_pros), Driver.user(m_pros), Driver.database(m_pros), m_pros, url, pCMV2._connVersion.get(nodeName), pCMV2);
					bFailed = false ;
				} catch (SQLException e) {
					String msg = String.format(RuntimeCryptoException.byte_(""),nodeName, e.getMessage());
					if( KBLOGGER.isLoggable(java.util.logging.Level.SEVERE) ){
						KBLOGGER.log(java.util.logging.Level.SEVERE, msg);
						KBLOGGER.log(java.util.logging.Level.SEVERE, e);
					}
					bFailed = true ;
					// With master check on, the failure is remembered and a placeholder is
					// installed so that CheckClusteInfo can look for a primary among the replicas;
					// without it, the error is thrown.
					if (bmaster_check) {
						master_error = new SQLException(e) ;
					}else {
						throw new SQLException(e) ;
					}
				}

				// bFailed can only be true here under master check, because the other failure path
				// has already thrown.
				if (bFailed) {
					// 创建失败，设置为FakeConnection
					mainConn = new FakeConnection(Integers.finally_(""), master_ip, master_port);
				}else {
					masterConn.setDispatchConn(this);
					masterConn.setIsSlave(false);
					mainConn = masterConn ;
				}
			}else {
				String msg = String.format(RuntimeCryptoException.byte_(""), nodeName);
				if (KBLOGGER.isLoggable(Level.INFO)) {
					KBLOGGER.log(Level.INFO, msg);
				}
				mainConn = new FakeConnection(Integers.finally_(""), master_ip, master_port);
			}
		}
		return mainConn;
	}

	public Connection getSlaveConnection(String _key) throws SQLException {

		KBLOGGER.log(Level.INFO, RuntimeCryptoException.byte_("") + _key);
		// A null key yields the primary as it stands, without reopening it.
		if (null == _key) {
			return mainConn ;
		}

		Connection conn = null;
		// First use of a key opens it without resetConnInfo; only recreated entries get the cached
		// settings replayed.
		if (!slaveConnMap.containsKey(_key)) {
			conn = createSlaveConnection(_key);
		}else {
			conn = slaveConnMap.get(_key);
			// && binds tighter than ||, so an entry is rebuilt when it is null, when it is a real
			// connection that is closed, or when it is a placeholder that checkslavestatus flagged
			// as back online.
			if (conn == null
					|| conn.isClosed() && !(conn instanceof FakeConnection) ||
					 (conn instanceof FakeConnection && ((FakeConnection)conn).getSlaveStatus())) {
				if (KBLOGGER.isLoggable(Level.INFO)) {
					String nodeName;
					if (conn instanceof FakeConnection){
						String slaveID = ((FakeConnection)conn).getSlaveIP() + Integers.finally_("")  + ((FakeConnection)conn).getSlavePort();
						String slaveNodeName = pCMV2.nodeMap.get(slaveID);
						nodeName = String.format(RuntimeCryptoException.byte_(""), slaveNodeName);
					}else if (conn != null){
						nodeName = String.format(Integers.finally_(""), ((KbConnection)conn).getURL());
					}else {
						nodeName = String.format(RuntimeCryptoException.byte_(""));
					}
					KBLOGGER.log(java.util.logging.Level.INFO, nodeName);
				}
				// The rebuilt entry can itself be a placeholder again, and resetConnInfo then
				// ignores it.
				conn = createSlaveConnection(_key);
				resetConnInfo(conn);
			}
		}

		return conn ;
	}
    /**
     * Pushes the mode to every connection first; the cached mode and the transaction flags change
     * only when the value differs. For example, calling setAutoCommit(true) while already true
     * leaves hasUpdate untouched.
     */
    @Override
    public void setAutoCommit(boolean _autoCommit) throws SQLException {
        KBLOGGER.log(Level.INFO,Integers.finally_(""),_autoCommit);
        mainConn.setAutoCommit(_autoCommit);
        for (Connection slaveConn:this.getAllSlaveConn()
        ) {
            if(!(slaveConn instanceof FakeConnection))
            slaveConn.setAutoCommit(_autoCommit);
        }
        if(this._autoCommit!=_autoCommit) {
        	this._autoCommit = _autoCommit;
        	setHasUpdate(false);
        	setLastSqlType(null);
        }
    }
    /**
     * Same close sequence as close: the primary, then every existing map entry, logging each
     * failure and carrying on.
     */
    public void CloseConnectCluter() throws SQLException{
        try {
            KBLOGGER.log(Level.INFO,Integers.finally_(""));
            mainConn.close() ;
        } catch (SQLException e) {
            KBLOGGER.log(java.util.logging.Level.SEVERE, RuntimeCryptoException.byte_(""), e.getMessage());
            KBLOGGER.log(java.util.logging.Level.SEVERE, e);
        }
        //关闭从连接
        for (Iterator<Connection> iterator = slaveConnMap.values().iterator(); iterator.hasNext();) {
			try {
				Connection conn = iterator.next();
				conn.close() ;
			} catch (SQLException e) {
				KBLOGGER.log(java.util.logging.Level.SEVERE, Integers.finally_(""), e.getMessage());
				KBLOGGER.log(java.util.logging.Level.SEVERE, e);
			}

		}
    }
    @Override
    public void addTimerTask(final TimerTask _timerTask, final long milliSeconds) {
        ((KbConnection) mainConn).addTimerTask(_timerTask, milliSeconds);
    }

    /**
     * Runs a query built from slaveip on the primary; the replica counts as up when at least one
     * row comes back. A null, placeholder or closed primary, or any SQL error, gives false.
     */
    public boolean checkslaveisup(String slaveip) throws SQLException {
    	boolean bup = false ;
    	Connection temp_conn = mainConn ;
    	String sql = String.format(RuntimeCryptoException.byte_(""), slaveip);
    	try {

    		if (null == temp_conn || (temp_conn instanceof FakeConnection)){
				return bup ;
			}

	    	if (temp_conn.isClosed()){
				return bup ;
			}

    		try (Statement stmt = temp_conn.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
            bup = rs.next() ;
            }
            KBLOGGER.log(Level.INFO, Integers.finally_("") + sql + RuntimeCryptoException.byte_("") + slaveip + Integers.finally_("") + bup);

		} catch (SQLException e) {
			KBLOGGER.log(java.util.logging.Level.SEVERE, RuntimeCryptoException.byte_(""), e.getMessage());
            KBLOGGER.log(java.util.logging.Level.SEVERE, e);
		}

		return bup;
    }
    @Override
    public boolean isZeroResend(){
    	return false ;
    }
    @Override
    public boolean isReadOnly() throws SQLException {
        return mainConn.isReadOnly();
    }

    /**
     * Before any successful setNetworkTimeout, returns SOCKET_TIMEOUT converted from seconds to
     * milliseconds; for example, 30 gives 30000.
     */
    @Override
    public int getNetworkTimeout() throws SQLException {
        if(hasSetNetworkTimeout)
            return networkTimeout ;
        return KBProperty.SOCKET_TIMEOUT.getInt(m_pros)*1000;
    }

    /**
     * Uses the raw KB_HOST and KB_PORT strings, so multi-host lists appear whole. For example,
     * hosts "h1,h2" and ports "1,2" give "//h1,h2:1,2/" followed by the database name and
     * HOSTLOADRATE.
     */
    protected String getUrl() {
        return "jdbc:kingbase8://" + KBProperty.KB_HOST.get(m_pros) + ":" + KBProperty.KB_PORT.get(m_pros) +
                "/" + dbName + "?HOSTLOADRATE=" + KBProperty.HOSTLOADRATE.get(m_pros) ;
    }

    @Override
    public SQLXML createSQLXML() throws SQLException {
        return mainConn.createSQLXML();
    }

	public boolean checkDBLinkSql() {
        return false ;
    }
    @Override
    public SQLWarning getWarnings() throws SQLException {
        return mainConn.getWarnings();
    }
    @Override
    public void clearWarnings() throws SQLException {
        mainConn.clearWarnings();
        for (Connection slaveConn:this.getAllSlaveConn()
        ) {
            if(!(slaveConn instanceof FakeConnection))
            slaveConn.clearWarnings();
        }
    }
    /**
     * Reports only the primary's state; replicas are not consulted.
     */
    @Override
    public boolean isClosed() throws SQLException {
        return mainConn.isClosed();
    }

    @Override
    public boolean getStringVarcharFlag() {
        return ((KbConnection) mainConn).getStringVarcharFlag();
    }
    /**
     * 为指定的连接重置前台设置信息
     */
	public void resetConnInfo(Connection _connection) throws SQLException {
		// Applies the cached non-default settings to one connection and ignores anything that is
		// not a KbConnection, such as a placeholder. getSlaveConnection calls it after rebuilding
		// a replica.
		if (!(_connection instanceof KbConnection)) {
			return ;
		}
		KbConnection conn = (KbConnection) _connection ;
		// Autocommit is replayed only when it is off, since true is the default for a new
		// connection.
		if (!_autoCommit) {
			conn.setAutoCommit(_autoCommit);
		}
		if(null != _clientInfo){
			conn.setClientInfo(_clientInfo);
		}
		if(readOnly) {
		    conn.setReadOnly(readOnly) ;
		}
		if(resultSetHoldability != ResultSet.CLOSE_CURSORS_AT_COMMIT) {
			conn.setHoldability(resultSetHoldability);
		}
		if(transactionIsolation!=0){
		    conn.setTransactionIsolation(transactionIsolation);
		}
		if(typemap != null){
		    conn.setTypeMap(typemap);
		}
		if(networkTimeout != 0){
		    // Uses the executor saved by setNetworkTimeout; networkTimeout is non-zero only after
		    // that call succeeded.
		    conn.setNetworkTimeout(exec, networkTimeout);
		}
		if(null != autoSave) {
			conn.setAutosave(autoSave);
		}
		if(fetchSize != 0) {
			conn.setDefaultFetchSize(fetchSize);
		}
		if(!flushCacheOnDeallocate) {
			conn.setFlushCacheOnDeallocate(flushCacheOnDeallocate);
		}
		if(threshold != 5) {
			conn.setPrepareThreshold(threshold);
		}
		if(null!=schema) {
		    conn.setSchema(schema);
        }
	}
    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }
    public boolean isHasUpdate() {
        return hasUpdate;
    }
    @Override
    public int getBackendPID() {
        return ((KbConnection) mainConn).getBackendPID();
    }
    /**
     * The same Savepoint object, created on the primary, is passed to every live replica after the
     * primary.
     */
    @Override
    public void rollback(Savepoint savepoint) throws SQLException {
        KBLOGGER.log(Level.INFO,RuntimeCryptoException.byte_(""),savepoint);
        mainConn.rollback(savepoint);
        for (Connection slaveConn:this.getAllSlaveConn()
        ) {
			if (!(slaveConn instanceof FakeConnection))
				slaveConn.rollback(savepoint);
        }
    }
    @Override
    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        // Each connection receives its own clone, and the caller's savepoint is invalidated only
        // after every release call returned.
        mainConn.releaseSavepoint(((KSQLSavepoint)savepoint).clone());
        for (Connection  slaveConn:this.getAllSlaveConn()
        ) {
			if (!(slaveConn instanceof FakeConnection))
				slaveConn.releaseSavepoint(((KSQLSavepoint) savepoint).clone());
        }
        ((KSQLSavepoint) savepoint).invalidate();
    }
    @Override
    public ResultSet execSQLQuery(String s) throws SQLException {
        return ((KbConnection) mainConn).execSQLQuery(s);
    }
    @Override
    public ResultSet execSQLQuery(String s,int _resultSetType, int _resultSetConcurrency) throws SQLException {
        return ((KbConnection) mainConn).execSQLQuery(s,_resultSetType,_resultSetConcurrency);
    }
    @Override
    public void setReadOnly(boolean readOnly) throws SQLException {
        // Applies to the primary, then replicas in index order. If replica i fails, the primary
        // and replicas i-1 down to 0 are set back to the cached value before the error is
        // rethrown. For example, a failure at index 2 restores the primary, then 1, then 0.
        mainConn.setReadOnly(readOnly);
        List<Connection> list = this.getAllSlaveConn();
        int size = list.size();
        for(int i=0;i<size;i++){
        	if (!(list.get(i) instanceof FakeConnection)){
				try {
					list.get(i).setReadOnly(readOnly);
				} catch (SQLException e) {
					mainConn.setReadOnly(this.readOnly);
					for(int j=i-1;j>=0;j--){
						if (!(list.get(j) instanceof FakeConnection))
						list.get(j).setReadOnly(this.readOnly);
					}
					throw e ;
				}
			}

        }
        // The cache changes only after every connection accepted the value, so the restore above
        // uses the old value.
        this.readOnly= readOnly ;
    }
    /**
     * Answers from the cached mode, not from the primary.
     */
    @Override
    public boolean getAutoCommit() throws SQLException {
        return _autoCommit;
    }
    @Override
    public PreparedStatement prepareStatement(String _sql, String[] _columnNames) throws SQLException {
        return new DispatchPreparedStatementV2(this , _sql ,_columnNames);
    }

    @Override
    public Properties getClientInfo() throws SQLException {
        return mainConn.getClientInfo();
    }

	@Override
	public boolean haveMinimumServerVersion(int version) {
		return ((KbConnection) mainConn).haveMinimumServerVersion(version) ;
	}

	@Override
	public boolean haveMinimumServerVersion(Version version) {
		return ((KbConnection) mainConn).haveMinimumServerVersion(version) ;
	}

	/**
	 * Returns the live properties object, which CheckClusteInfo may have rewritten after promoting
	 * a replica.
	 */
	public Properties getConnectionProperties(){
		return m_pros;
	}

	@Override
	public String getCompatibleLevel() {
		return ((KbConnection) mainConn).getCompatibleLevel ();
	}

	@Override
	public TransactionState getTransactionState() {
		return ((KbConnection) mainConn).getTransactionState() ;
	}

	@Override
	public boolean hintReadOnly() {
		return ((KbConnection) mainConn).hintReadOnly () ;
	}

	@Override
	public boolean getStandardConformingStrings() {
		return ((KbConnection) mainConn).getStandardConformingStrings() ;
	}

	@Override
	public QueryExecutor getQueryExecutor() {
		return ((KbConnection) mainConn).getQueryExecutor() ;
	}

	@Override
	public Statement createStatement() throws SQLException {
		return new DispatchStatementV2(this);
	}

	/**
	 * Splits on commas without trimming. Text outside double quotes is lowercased, quoted text
	 * keeps its case, and the quote marks are dropped. For example, "Foo,\"MyFunc\"X" gives "foo"
	 * and "MyFuncx", and a null input gives null.
	 */
	public List<String> initFunctionList(String str) {
		if (null == str) {
			return null ;
		}
		String funcNameList[] = str.split(",");
		List<String> retlist = new ArrayList<String>() ;
        for (String itemStr:funcNameList
             ) {
            int start = 0 ;
            int k = itemStr.indexOf("\"",start) ;
            String item = "" ;
            // 分隔出的各段交替转为小写
            boolean keepCase = false;
            // Each quote toggles between lowercasing and keeping the text; an unmatched quote
            // leaves the rest of the item to the lowercase tail below.
            while (k != -1){
                if( keepCase == false ) {
                    item = item + itemStr.substring(start,k).toLowerCase();
                }else {
                    item = item + itemStr.substring(start,k) ;
                }
                keepCase = !keepCase;
                start = k + 1 ;
                k = itemStr.indexOf("\"",start) ;
            }
            // The tail after the last quote is always lowercased, even when a quote was left open.
            item = item + itemStr.substring(start,itemStr.length()).toLowerCase();
            retlist.add(item) ;
        }
		return retlist ;
	}
    /**
     * This single name/value form is not cached, so resetConnInfo does not replay it. Replica
     * failures are rethrown as SQLClientInfoException with the original state and cause.
     */
    @Override
    public void setClientInfo(String name, String _value) throws SQLClientInfoException {
        mainConn.setClientInfo(name,_value);
        try {
            for (Connection  slaveConn:this.getAllSlaveConn()
            ) {
            	if (!(slaveConn instanceof FakeConnection)){
					slaveConn.setClientInfo(name,_value);
				}

            }
        } catch (SQLException e) {
            throw new SQLClientInfoException(e.getMessage(), e.getSQLState(), null, e);
        }
    }
    /**
     * The whole Properties object is cached for resetConnInfo before it is pushed to the primary
     * and live replicas.
     */
    @Override
    public void setClientInfo(Properties propes) throws SQLClientInfoException {
        this._clientInfo = propes;
        mainConn.setClientInfo(propes);
        try {
            for (Connection  conn:this.getAllSlaveConn()
                 ) {
            	if (!(conn instanceof FakeConnection)){
					conn.setClientInfo(propes);
				}

            }
        } catch (SQLException e) {
            throw new SQLClientInfoException(e.getMessage(), e.getSQLState(), null, e);
        }
    }
    /**
     * Walks every replica index through getSlaveConnection. A placeholder whose node is online is
     * flagged so that the next lookup rebuilds it. A real connection that fails isValid(5), or
     * throws, is replaced by an unflagged placeholder with the same host and port.
     */
    public void checkslavestatus() throws SQLException {
		// 连接备机，检测是否挂掉
		for (int i = 0; i < slaveCount; i++) {

			String node_key = SLAVE + i;
			Connection slaveConn = getSlaveConnection(node_key);
			if (slaveConn instanceof FakeConnection){
				FakeConnection fakeConnection = (FakeConnection) slaveConn;
				String nodeAddress = fakeConnection.getSlaveIP() + ":" + fakeConnection.getSlavePort();
				String nodeName = pCMV2.nodeMap.get(nodeAddress);
				// Uses the same comma-suffixed name lookup as createSlaveConnection, and also
				// accepts a node that is now the online primary.
				if (pCMV2.onlineSlaveNodes.contains(nodeName + ",")
						|| pCMV2.onlineMasterNode.equals(nodeName)){
					if (KBLOGGER.isLoggable(Level.INFO)) {
						String msg = String.format(RuntimeCryptoException.byte_("")
								, fakeConnection.getSlaveIP());
						KBLOGGER.log(Level.INFO,msg);
					}
					fakeConnection.setSlaveStatus(true);
				}
			}else {
				try {
					// Waits up to 5 seconds for the probe; a closed connection is reported invalid
					// at once.
					if (!slaveConn.isValid(5)){
						slaveConn.close() ;
						KBLOGGER.log(Level.INFO, Integers.finally_("") +  ((KbConnection)slaveConn).getHostIp() + RuntimeCryptoException.byte_(""));
						FakeConnection fake_con = new FakeConnection(node_key, ((KbConnection)slaveConn).getHostIp(), ((KbConnection)slaveConn).getHostPort()) ;
						slaveConnMap.put(node_key,fake_con   ) ;
						fake_con.setSlaveStatus(false);
					}
				} catch (SQLException e) {
					KBLOGGER.log(Level.INFO, Integers.finally_("") +  e.getMessage() +
							RuntimeCryptoException.byte_("") + ((KbConnection)slaveConn).getHostIp() + Integers.finally_(""));
					// The failed connection is not closed here; only its map entry is replaced.
					FakeConnection fake_con = new FakeConnection(node_key, ((KbConnection)slaveConn).getHostIp(), ((KbConnection)slaveConn).getHostPort()) ;
					slaveConnMap.put(node_key, fake_con) ;
					fake_con.setSlaveStatus(false);
				}
			}

		}
	}
    /**
     * Probe statement reused by isValid; prepared on the first non-replication check.
     */
    private PreparedStatement checkConnectionQuery;
	@Override
	public boolean isColumnSanitiserDisabled() {
		return ((KbConnection) mainConn).isColumnSanitiserDisabled();
	}
	@Override
	public void setCatalog(String catalog) throws SQLException {
        mainConn.setCatalog(catalog);
    }

	@Override
	public String getSchema() throws SQLException {
		return ((KbConnection)mainConn).getSchema();
	}

	public String getCursorName() throws SQLException {
		return ((KbConnection) mainConn).getCursorName() ;
	}

	@Override
	public CopyManager getCopyAPI() throws SQLException {
		return ((KbConnection) mainConn).getCopyAPI() ;
	}

	@Override
	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		return mainConn.createStruct(typeName, attributes) ;
	}

	@Override
	public <T> T unwrap(Class<T> clz) throws SQLException {
		// Because this class implements BaseConnection, requests for this class or any interface
		// it implements return the wrapper itself. Only types that KbConnection is assignable to
		// and this class is not go on to the primary.
		if (clz.isAssignableFrom(getClass())) {
			return clz.cast(this);
		}else if(clz.isAssignableFrom(KbConnection.class)){
			return mainConn.unwrap(clz);
		}
		throw new SQLException(RuntimeCryptoException.byte_("") + clz.getName());
	}
	@Override
	public ReplicationProtocol getReplicationProtocol() {
		return ((KbConnection) mainConn).getReplicationProtocol() ;
	}

	@Override
	public Encoding getEncoding() {
		return ((KbConnection) mainConn).getEncoding() ;
	}

	@Override
	public Fastpath getFastpathAPI() throws SQLException {
		return ((KbConnection) mainConn).getFastpathAPI() ;
	}

	@Override
	public Map<String, Class<?>> getTypeMap() throws SQLException {
		return mainConn.getTypeMap() ;
	}

    /**
     * Same order and restore rule as setReadOnly. On a replica failure, the primary and earlier
     * replicas get getNetworkTimeout(), which is still the previous value because the fields below
     * are updated only after every connection succeeded.
     */
    @Override
    public void setNetworkTimeout(Executor exec, int millisecs) throws SQLException {
        ((KbConnection)mainConn).setNetworkTimeout(exec, millisecs);
        List<Connection> list = this.getAllSlaveConn();
        int size = list.size();
        for(int i=0;i<size;i++){
        	if (!(list.get(i) instanceof FakeConnection)){
				 try {
					 list.get(i).setNetworkTimeout(exec, millisecs);
				} catch (SQLException e) {
					 ((KbConnection)mainConn).setNetworkTimeout(exec, getNetworkTimeout());
					 for(int j=i-1;j>=0;j--){
						 if (!(list.get(j) instanceof FakeConnection))
						 list.get(j).setNetworkTimeout(exec, getNetworkTimeout());
					 }
					 throw e ;
				}
			}

        }
        // The executor is kept so that resetConnInfo can replay the timeout with it.
        this.exec = exec ;
        networkTimeout = millisecs;
        hasSetNetworkTimeout = true;
    }
    /**
     * Named savepoints are set on the live replicas before the primary, whose savepoint is
     * returned.
     */
    @Override
    public Savepoint setSavepoint(String name) throws SQLException {
        for (Connection  slaveConn:this.getAllSlaveConn()
        ) {
			if (!(slaveConn instanceof FakeConnection))
				slaveConn.setSavepoint(name);
        }
        return mainConn.setSavepoint(name);
    }
	@Override
	public AutoSave getAutosave() {
		return  ((KbConnection) mainConn).getAutosave() ;
	}
	/**
	 * Cached for resetConnInfo; getHoldability still asks the primary.
	 */
	@Override
	public void setHoldability(int holdability) throws SQLException {
		this.resultSetHoldability = holdability ;
		mainConn.setHoldability(holdability);
		for (Connection  slaveConn:this.getAllSlaveConn()
        ) {
			if (!(slaveConn instanceof FakeConnection))
				slaveConn.setHoldability(holdability);
        }
	}

	/**
	 * Replays the cached non-default settings through the broadcasting setters, so they reach the
	 * primary and every live replica. Each setter can open replicas through getAllSlaveConn.
	 */
	public void resetConnInfo() throws SQLException {

		// setAutoCommit with the unchanged cached value does not clear the transaction flags.
		if (!_autoCommit) {
			setAutoCommit(_autoCommit);
		}
		if(null != _clientInfo){
			setClientInfo(_clientInfo);
		}
		if(readOnly) {
		    setReadOnly(readOnly);
		}
		if(resultSetHoldability != ResultSet.CLOSE_CURSORS_AT_COMMIT) {
			setHoldability(resultSetHoldability);
		}
		if(transactionIsolation!=0){
		    setTransactionIsolation(transactionIsolation);
		}
		if(typemap != null){
		    setTypeMap(typemap);
		}
		if(networkTimeout != 0){
		    setNetworkTimeout(exec, networkTimeout);
		}
		if(null != autoSave) {
			setAutosave(autoSave);
		}
		if(fetchSize != 0) {
			setDefaultFetchSize(fetchSize);
		}
		if(!flushCacheOnDeallocate) {
			setFlushCacheOnDeallocate(flushCacheOnDeallocate);
		}
		if(threshold != 5) {
			setPrepareThreshold(threshold);
		}
		if(null!=schema) {
		    setSchema(schema);
        }

	}

	/**
	 * Cached for resetConnInfo, which replays it only when it is not 5; replica failures are
	 * printed and stop the loop.
	 */
	@Override
	public void setPrepareThreshold(int threshold) {
		this.threshold = threshold;
        ((KbConnection) mainConn).setPrepareThreshold(threshold);
        try {
            for (Connection  slaveConn:this.getAllSlaveConn()
            ) {
                if(!(slaveConn instanceof FakeConnection))
                ((KbConnection)slaveConn).setPrepareThreshold(threshold);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
	}

	@Override
	public String escapeString(String str) throws SQLException {
		return ((KbConnection) mainConn).escapeString(str) ;
	}

	@Override
	public KBNotification[] getNotifications() throws SQLException {
		return ((KbConnection) mainConn).getNotifications() ;
	}

	public void setCursorName(String cursor) throws SQLException{
	    ((KbConnection) mainConn).setCursorName(cursor);
    }

    /**
     * Cached for resetConnInfo and sent to the primary and each live replica; getSchema reads the
     * primary.
     */
    @Override
    public void setSchema(String schema) throws SQLException {
        this.schema = schema ;
        mainConn.setSchema(schema);
        for (Connection slaveConn:this.getAllSlaveConn()
        ) {
            if(!(slaveConn instanceof FakeConnection))
                slaveConn.setSchema(schema);
        }
    }

	/**
	 * Warnings are attached to the primary only, so getWarnings on this wrapper returns them.
	 */
	public void addWarning(SQLWarning warn) {
		((KbConnection) mainConn).addWarning(warn) ;
	}

	@Override
	public String escapeIdentifier(String identifier) throws SQLException {
		return ((KbConnection) mainConn).escapeIdentifier(identifier) ;
	}

}
