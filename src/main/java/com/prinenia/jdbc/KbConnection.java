package com.prinenia.jdbc;

import com.prinenia.KBNotification;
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
import com.prinenia.dispatcher.entity.DispatchConnection;
import com.prinenia.fastpath.Fastpath;
import com.prinenia.geometric.KBbox;
import com.prinenia.geometric.KBcircle;
import com.prinenia.geometric.KBline;
import com.prinenia.geometric.KBlseg;
import com.prinenia.geometric.KBpoint;
import com.prinenia.KBProperty;
import com.prinenia.largeobject.LargeObjectManager;
import com.prinenia.replication.KBReplicationConnection;
import com.prinenia.util.HostSpec;
import com.prinenia.util.KBBinaryObject;
import com.prinenia.util.KBobject;
import com.prinenia.util.LruCache;
import org.postgresql.PGNotification;
import org.postgresql.PGProperty;
import org.postgresql.jdbc.PgConnection;
import org.postgresql.util.PGobject;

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
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TimerTask;
import java.util.concurrent.Executor;

/**
 * A connection to one server: wraps a pgjdbc connection.
 */
public class KbConnection implements BaseConnection {
    final org.postgresql.core.BaseConnection pg;
    private final String url;
    private final QueryExecutor queryExecutor;
    private final TypeInfoCache typeInfo;
    private final Map<String, Class<? extends KBobject>> objectTypes = new HashMap<String, Class<? extends KBobject>>();
    private final String hostIps;
    private final String hostPorts;
    private final LruCache<FieldMetadata.Key, FieldMetadata> fieldMetadataCache;
    private DispatchConnection dispatchConn;
    private Connection masterConnection;
    private boolean isSlave;
    private String cursorName;
    private int savepointId;

    public KbConnection(HostSpec[] hostSpecs, String user, String database, Properties info, String url) throws SQLException {
        StringBuilder pgUrl = new StringBuilder("jdbc:postgresql://");
        for (int i = 0; i < hostSpecs.length; i++) {
            pgUrl.append(i == 0 ? "" : ",").append(hostSpecs[i].getHost()).append(':').append(hostSpecs[i].getPort());
        }
        pgUrl.append('/').append(database == null ? "" : database);
        Properties pgInfo = new Properties();
        for (String name : info.stringPropertyNames()) {
            pgInfo.setProperty(name, info.getProperty(name));
        }
        if (user != null) {
            pgInfo.setProperty("user", user);
        }
        if (info.getProperty(KBProperty.SOCKET_TIMEOUT.name()) != null) {
            pgInfo.setProperty(PGProperty.SOCKET_TIMEOUT.getName(), KBProperty.SOCKET_TIMEOUT.get(info));
        }
        if (KBProperty.PASSWORD.get(info) != null) {
            pgInfo.setProperty("password", KBProperty.PASSWORD.get(info));
        }
        this.pg = new org.postgresql.Driver().connect(pgUrl.toString(), pgInfo).unwrap(org.postgresql.core.BaseConnection.class);
        this.url = url;
        this.hostIps = KBProperty.KB_HOST.get(info);
        this.hostPorts = KBProperty.KB_PORT.get(info);
        this.fieldMetadataCache = new LruCache<FieldMetadata.Key, FieldMetadata>(
                PGProperty.DATABASE_METADATA_CACHE_FIELDS.getInt(pgInfo), key -> new FieldMetadata());
        this.queryExecutor = new QueryExecutor(pg.getQueryExecutor(), PGProperty.PREPARED_STATEMENT_CACHE_QUERIES.getInt(pgInfo));
        this.typeInfo = new TypeInfoCache(pg.getTypeInfo(), PGProperty.UNKNOWN_LENGTH.getInt(pgInfo));
        addDataType("box", KBbox.class);
        addDataType("circle", KBcircle.class);
        addDataType("line", KBline.class);
        addDataType("lseg", KBlseg.class);
        addDataType("point", KBpoint.class);
    }

    /**
     * A connection of the read/write dispatcher to one node of a cluster.
     */
    public KbConnection(HostSpec[] hostSpecs, String user, String database, Properties info, String url,
            Integer connVersion, ConnectionMangerV2 manager) throws SQLException {
        this(hostSpecs, user, database, info, url);
    }

    public String getURL() {
        return url;
    }

    public String getHostIp() {
        return pg.getQueryExecutor().getHostSpec().getHost();
    }

    public int getHostPort() {
        return pg.getQueryExecutor().getHostSpec().getPort();
    }

    /**
     * The hosts and ports this connection was asked to try, as KB_HOST and KB_PORT give them.
     */
    public String getHostIps() {
        return hostIps;
    }

    public String getHostPorts() {
        return hostPorts;
    }

    public void setDispatchConn(DispatchConnection dispatchConn) {
        this.dispatchConn = dispatchConn;
    }

    @Override
    public void setMasterConnection(Connection _conn) {
        this.masterConnection = _conn;
    }

    @Override
    public Connection getMasterConnection() {
        return masterConnection == null ? this : masterConnection;
    }

    @Override
    public void setIsSlave(boolean isSlave) {
        this.isSlave = isSlave;
    }

    @Override
    public boolean isSlave() {
        return isSlave;
    }

    @Override
    public boolean isZeroResend() {
        return false;
    }

    @Override
    public boolean isDatabaseSupportRowid() {
        return false;
    }

    @Override
    public String getCompatibleLevel() {
        return CompatibleDB.PG;
    }

    public String getCursorName() {
        return cursorName;
    }

    public void setCursorName(String cursorName) {
        this.cursorName = cursorName;
    }

    public void addWarning(SQLWarning warn) {
        ((PgConnection) pg).addWarning(warn);
    }

    private static KBNotification[] notifications(PGNotification[] notifications) {
        if (notifications == null) return new KBNotification[0];
        KBNotification[] result = new KBNotification[notifications.length];
        for (int i = 0; i < notifications.length; i++) {
            result[i] = new KBNotification(notifications[i]);
        }
        return result;
    }

    private Savepoint savepoint(KSQLSavepoint savepoint) throws SQLException {
        try (Statement st = pg.createStatement()) {
            st.executeUpdate("SAVEPOINT " + savepoint.getPGName());
        }
        return savepoint;
    }

    @Override public LargeObjectManager getLargeObjectAPI() throws SQLException { return new LargeObjectManager(pg); }
    @Override public KBReplicationConnection getReplicationAPI() { return new KBReplicationConnection(pg); }
    @Override public Array createArrayOf(String a, Object b) throws SQLException { return pg.createArrayOf(a, b); }
    @Override public int getPrepareThreshold() { return pg.getPrepareThreshold(); }
    @Override public boolean binaryTransferSend(int a) { return pg.binaryTransferSend(a); }
    @Override public int getDefaultFetchSize() { return pg.getDefaultFetchSize(); }
    @Override public String getParameterStatus(String a) { return pg.getParameterStatus(a); }
    @Override public void setFlushCacheOnDeallocate(boolean a) { pg.setFlushCacheOnDeallocate(a); }
    @Override public void purgeTimerTasks() { pg.purgeTimerTasks(); }
    @Override public String escapeLiteral(String a) throws SQLException { return pg.escapeLiteral(a); }
    @Override public byte[] encodeString(String a) throws SQLException { return pg.encodeString(a); }
    @Override public PreferQueryMode getPreferQueryMode() { return PreferQueryMode.valueOf(pg.getPreferQueryMode().name()); }
    @Override public Map<String, String> getParameterStatuses() { return pg.getParameterStatuses(); }
    @Override public TimestampUtils getTimestampUtils() { return new TimestampUtils(!pg.getQueryExecutor().getIntegerDateTimes(), pg.getQueryExecutor()::getTimeZone); }
    @Override public void setDefaultFetchSize(int a) throws SQLException { pg.setDefaultFetchSize(a); }
    @Override public LruCache<FieldMetadata.Key, FieldMetadata> getFieldMetadataCache() { return fieldMetadataCache; }
    @Override public void execSQLUpdate(String a) throws SQLException { pg.execSQLUpdate(a); }
    @Override public void cancelQuery() throws SQLException { pg.cancelQuery(); }
    @Override public void setAutosave(AutoSave a) { pg.setAutosave(org.postgresql.jdbc.AutoSave.valueOf(a.name())); }
    @Override public AutoSave getAutosave() { return AutoSave.valueOf(pg.getAutosave().name()); }
    @Override public KBNotification[] getNotifications(int a) throws SQLException { return notifications(pg.getNotifications(a)); }
    @Override public KBNotification[] getNotifications() throws SQLException { return notifications(pg.getNotifications()); }
    @Override public void addTimerTask(TimerTask a, long b) { pg.addTimerTask(a, b); }
    @Override public boolean getStringVarcharFlag() { return pg.getStringVarcharFlag(); }
    @Override public int getBackendPID() { return pg.getBackendPID(); }
    @Override public ResultSet execSQLQuery(String a) throws SQLException { return pg.execSQLQuery(a); }
    @Override public ResultSet execSQLQuery(String a, int b, int c) throws SQLException { return pg.execSQLQuery(a, b, c); }
    @Override public boolean haveMinimumServerVersion(int a) { return pg.haveMinimumServerVersion(a); }
    @Override public boolean haveMinimumServerVersion(Version a) { return pg.haveMinimumServerVersion(a); }
    @Override public TransactionState getTransactionState() { return TransactionState.valueOf(pg.getTransactionState().name()); }
    @Override public boolean hintReadOnly() { return pg.hintReadOnly(); }
    @Override public boolean getStandardConformingStrings() { return pg.getStandardConformingStrings(); }
    @Override public boolean isColumnSanitiserDisabled() { return pg.isColumnSanitiserDisabled(); }
    @Override public CopyManager getCopyAPI() throws SQLException { return new CopyManager(pg); }
    @Override public ReplicationProtocol getReplicationProtocol() { return new ReplicationProtocol(pg.getReplicationProtocol()); }
    @Override public Encoding getEncoding() { return new Encoding(pg.getQueryExecutor().getEncoding()); }
    @Override public Fastpath getFastpathAPI() throws SQLException { return new Fastpath(pg); }
    @Override public void setPrepareThreshold(int a) { pg.setPrepareThreshold(a); }
    @Override public String escapeString(String a) throws SQLException { return pg.escapeString(a); }
    @Override public String escapeIdentifier(String a) throws SQLException { return pg.escapeIdentifier(a); }

    @Override
    public void addDataType(String type, String className) {
        try {
            addDataType(type, Class.forName(className).asSubclass(KBobject.class));
        } catch (ClassNotFoundException | SQLException e) {
            throw new IllegalArgumentException("Cannot register new type " + type, e);
        }
    }

    @Override
    public void addDataType(String type, Class<? extends KBobject> klass) throws SQLException {
        objectTypes.put(type, klass);
    }

    /**
     * A value of a type registered with addDataType as its KBobject, of any other type as pgjdbc gives it.
     */
    @Override
    public Object getObject(String type, String s, byte[] _value) throws SQLException {
        Class<? extends KBobject> klass = objectTypes.get(type);
        if (klass == null) {
            return pg.getObject(type, s, _value);
        }
        try {
            KBobject object = klass.newInstance();
            object.setType(type);
            if (_value != null && object instanceof KBBinaryObject) {
                ((KBBinaryObject) object).setByteValue(_value, 0);
            } else {
                object.setValue(s);
            }
            return object;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new SQLException("Failed to create object for " + type, e);
        }
    }

    Object toKBobject(Object value) throws SQLException {
        return value instanceof PGobject ? getObject(((PGobject) value).getType(), ((PGobject) value).getValue(), null) : value;
    }

    @Override
    public CachedQuery createQuery(String _sql, boolean escapeProcessing, boolean isParameterized, String... _columnNames) throws SQLException {
        return queryExecutor.createQuery(_sql, escapeProcessing, isParameterized, _columnNames);
    }

    @Override
    public QueryExecutor getQueryExecutor() {
        return queryExecutor;
    }

    @Override
    public TypeInfo getTypeInfo() {
        return typeInfo;
    }

    @Override public <T> T unwrap(Class<T> a) throws SQLException { return a.isInstance(this) ? a.cast(this) : pg.unwrap(a); }
    @Override public boolean isWrapperFor(Class<?> a) throws SQLException { return a.isInstance(this) || pg.isWrapperFor(a); }
    @Override public Statement createStatement() throws SQLException { return new KbStatement(this, pg.createStatement()); }
    @Override public Statement createStatement(int a, int b) throws SQLException { return new KbStatement(this, pg.createStatement(a, b)); }
    @Override public Statement createStatement(int a, int b, int c) throws SQLException { return new KbStatement(this, pg.createStatement(a, b, c)); }
    @Override public CallableStatement prepareCall(String a) throws SQLException { return new KbCallableStatement(this, pg.prepareCall(a)); }
    @Override public CallableStatement prepareCall(String a, int b, int c) throws SQLException { return new KbCallableStatement(this, pg.prepareCall(a, b, c)); }
    @Override public CallableStatement prepareCall(String a, int b, int c, int d) throws SQLException { return new KbCallableStatement(this, pg.prepareCall(a, b, c, d)); }
    @Override public PreparedStatement prepareStatement(String a) throws SQLException { return new KbPreparedStatement(this, pg.prepareStatement(a)); }
    @Override public PreparedStatement prepareStatement(String a, String[] b) throws SQLException { return new KbPreparedStatement(this, pg.prepareStatement(a, b)); }
    @Override public PreparedStatement prepareStatement(String a, int b) throws SQLException { return new KbPreparedStatement(this, pg.prepareStatement(a, b)); }
    @Override public PreparedStatement prepareStatement(String a, int b, int c) throws SQLException { return new KbPreparedStatement(this, pg.prepareStatement(a, b, c)); }
    @Override public PreparedStatement prepareStatement(String a, int b, int c, int d) throws SQLException { return new KbPreparedStatement(this, pg.prepareStatement(a, b, c, d)); }
    @Override public PreparedStatement prepareStatement(String a, int[] b) throws SQLException { return new KbPreparedStatement(this, pg.prepareStatement(a, b)); }
    @Override public void abort(Executor a) throws SQLException { pg.abort(a); }
    @Override public void clearWarnings() throws SQLException { pg.clearWarnings(); }
    @Override public void close() throws SQLException { pg.close(); }
    @Override public void commit() throws SQLException { pg.commit(); }
    @Override public Array createArrayOf(String a, Object[] b) throws SQLException { return pg.createArrayOf(a, b); }
    @Override public Blob createBlob() throws SQLException { return pg.createBlob(); }
    @Override public Clob createClob() throws SQLException { return pg.createClob(); }
    @Override public NClob createNClob() throws SQLException { return pg.createNClob(); }
    @Override public SQLXML createSQLXML() throws SQLException { return pg.createSQLXML(); }
    @Override public Struct createStruct(String a, Object[] b) throws SQLException { return pg.createStruct(a, b); }
    @Override public boolean getAutoCommit() throws SQLException { return pg.getAutoCommit(); }
    @Override public String getCatalog() throws SQLException { return pg.getCatalog(); }
    @Override public Properties getClientInfo() throws SQLException { return pg.getClientInfo(); }
    @Override public String getClientInfo(String a) throws SQLException { return pg.getClientInfo(a); }
    @Override public int getHoldability() throws SQLException { return pg.getHoldability(); }
    @Override public DatabaseMetaData getMetaData() throws SQLException { return pg.getMetaData(); }
    @Override public int getNetworkTimeout() throws SQLException { return pg.getNetworkTimeout(); }
    @Override public String getSchema() throws SQLException { return pg.getSchema(); }
    @Override public int getTransactionIsolation() throws SQLException { return pg.getTransactionIsolation(); }
    @Override public Map<String, Class<?>> getTypeMap() throws SQLException { return pg.getTypeMap(); }
    @Override public SQLWarning getWarnings() throws SQLException { return pg.getWarnings(); }
    @Override public boolean isClosed() throws SQLException { return pg.isClosed(); }
    @Override public boolean isReadOnly() throws SQLException { return pg.isReadOnly(); }
    @Override public boolean isValid(int a) throws SQLException { return pg.isValid(a); }
    @Override public String nativeSQL(String a) throws SQLException { return pg.nativeSQL(a); }
    @Override public void releaseSavepoint(Savepoint a) throws SQLException { pg.releaseSavepoint(a); }
    @Override public void rollback() throws SQLException { pg.rollback(); }
    @Override public void rollback(Savepoint a) throws SQLException { pg.rollback(a); }
    @Override public void setAutoCommit(boolean a) throws SQLException { pg.setAutoCommit(a); }
    @Override public void setCatalog(String a) throws SQLException { pg.setCatalog(a); }
    @Override public void setClientInfo(Properties a) throws SQLClientInfoException { pg.setClientInfo(a); }
    @Override public void setClientInfo(String a, String b) throws SQLClientInfoException { pg.setClientInfo(a, b); }
    @Override public void setHoldability(int a) throws SQLException { pg.setHoldability(a); }
    @Override public void setNetworkTimeout(Executor a, int b) throws SQLException { pg.setNetworkTimeout(a, b); }
    @Override public void setReadOnly(boolean a) throws SQLException { pg.setReadOnly(a); }
    @Override public Savepoint setSavepoint() throws SQLException { return savepoint(new KSQLSavepoint(++savepointId)); }
    @Override public Savepoint setSavepoint(String a) throws SQLException { return savepoint(new KSQLSavepoint(a)); }
    @Override public void setSchema(String a) throws SQLException { pg.setSchema(a); }
    @Override public void setTransactionIsolation(int a) throws SQLException { pg.setTransactionIsolation(a); }
    @Override public void setTypeMap(Map<String, Class<?>> a) throws SQLException { pg.setTypeMap(a); }
}
