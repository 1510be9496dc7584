/*
 * Opens one pgjdbc connection from the given host list and properties, then presents it through
 * this package's BaseConnection interface. Most calls go straight to the pgjdbc connection held in
 * pg. Statements it creates are wrapped in KbStatement, KbPreparedStatement or
 * KbCallableStatement, and each wrapper is handed this connection. The constructor must build pg
 * before the query executor, type info and field metadata cache, because each of these is derived
 * from pg or from the copied properties. Values of types registered in objectTypes come back from
 * getObject as KBobject instances, and pgjdbc handles all other types.
 */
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
    /**
     * Unwrapped to pgjdbc's BaseConnection so its driver-level calls (query executor, type info,
     * notifications, escaping) can be reached. It is package-private, so the statement wrappers in
     * this package can use it too.
     */
    final org.postgresql.core.BaseConnection pg;
    private final String url;
    private final QueryExecutor queryExecutor;
    private final TypeInfoCache typeInfo;
    /**
     * Maps a server type name to the KBobject class that getObject instantiates. A later
     * addDataType for the same name replaces the earlier class. It is a plain HashMap with no
     * synchronization.
     */
    private final Map<String, Class<? extends KBobject>> objectTypes = new HashMap<String, Class<? extends KBobject>>();
    /**
     * Raw KB_HOST value from the caller's properties, possibly null. getHostIp instead reports the
     * host that pg actually reached.
     */
    private final String hostIps;
    private final String hostPorts;
    /**
     * Its size comes from DATABASE_METADATA_CACHE_FIELDS in the copied properties, and the lambda
     * passed as the second argument yields a fresh FieldMetadata for any key.
     */
    private final LruCache<FieldMetadata.Key, FieldMetadata> fieldMetadataCache;
    private DispatchConnection dispatchConn;
    /**
     * Null until setMasterConnection is called, and getMasterConnection falls back to this
     * connection while it is unset.
     */
    private Connection masterConnection;
    private boolean isSlave;
    private String cursorName;
    /**
     * Counter for unnamed savepoints. It is pre-incremented, so the first unnamed savepoint gets
     * id 1. It is never reset on commit or rollback, so ids keep rising for the life of the
     * connection.
     */
    private int savepointId;

    public KbConnection(HostSpec[] hostSpecs, String user, String database, Properties info, String url) throws SQLException {
        StringBuilder pgUrl = new StringBuilder("jdbc:postgresql://");
        for (int i = 0; i < hostSpecs.length; i++) {
            pgUrl.append(i == 0 ? "" : ",").append(hostSpecs[i].getHost()).append(':').append(hostSpecs[i].getPort());
        }
        pgUrl.append('/').append(database == null ? "" : database);
        // Copies each string property, defaults included, into a new Properties object so that the
        // overrides below never change the caller's info object.
        Properties pgInfo = new Properties();
        for (String name : info.stringPropertyNames()) {
            pgInfo.setProperty(name, info.getProperty(name));
        }
        // An explicit user argument wins over any "user" key copied from info.
        if (user != null) {
            pgInfo.setProperty("user", user);
        }
        // KB's socket timeout is copied under pgjdbc's property name only when it is present, so
        // otherwise pgjdbc's own default stands.
        if (info.getProperty(KBProperty.SOCKET_TIMEOUT.name()) != null) {
            pgInfo.setProperty(PGProperty.SOCKET_TIMEOUT.getName(), KBProperty.SOCKET_TIMEOUT.get(info));
        }
        // The password stored under KB's property name is copied to the "password" key that pgjdbc
        // reads.
        if (KBProperty.PASSWORD.get(info) != null) {
            pgInfo.setProperty("password", KBProperty.PASSWORD.get(info));
        }
        // Connects through a new pgjdbc Driver instance directly, not through DriverManager. A
        // failure to connect throws SQLException before any other field is assigned.
        this.pg = new org.postgresql.Driver().connect(pgUrl.toString(), pgInfo).unwrap(org.postgresql.core.BaseConnection.class);
        this.url = url;
        this.hostIps = KBProperty.KB_HOST.get(info);
        this.hostPorts = KBProperty.KB_PORT.get(info);
        // This and the next two components read their settings from pgInfo, so pgjdbc-named
        // properties supplied by the caller take effect here.
        this.fieldMetadataCache = new LruCache<FieldMetadata.Key, FieldMetadata>(
                PGProperty.DATABASE_METADATA_CACHE_FIELDS.getInt(pgInfo), key -> new FieldMetadata());
        // Wraps pg's own executor and passes it the PREPARED_STATEMENT_CACHE_QUERIES count.
        this.queryExecutor = new QueryExecutor(pg.getQueryExecutor(), PGProperty.PREPARED_STATEMENT_CACHE_QUERIES.getInt(pgInfo));
        this.typeInfo = new TypeInfoCache(pg.getTypeInfo(), PGProperty.UNKNOWN_LENGTH.getInt(pgInfo));
        // The five geometric types are registered by default. A caller can replace any of them by
        // calling addDataType with the same name.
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
        // With several hosts in the URL, this is the host pgjdbc actually connected to, which need
        // not be the first one listed.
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
        // Never returns null: a connection with no master set acts as its own master.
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

    /**
     * This method and the next two return fixed answers, whatever the server reports: no zero
     * resend, no rowid support, and the PG compatibility level.
     */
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

    /**
     * Casts to PgConnection because pgjdbc's BaseConnection doesn't expose addWarning, so this
     * relies on the driver having returned a PgConnection. The warning then appears in
     * getWarnings.
     */
    public void addWarning(SQLWarning warn) {
        ((PgConnection) pg).addWarning(warn);
    }

    /**
     * A null array from pgjdbc becomes an empty array, so callers can loop without a null check.
     * Otherwise each notification is wrapped one for one, in the same order.
     */
    private static KBNotification[] notifications(PGNotification[] notifications) {
        if (notifications == null) return new KBNotification[0];
        KBNotification[] result = new KBNotification[notifications.length];
        for (int i = 0; i < notifications.length; i++) {
            result[i] = new KBNotification(notifications[i]);
        }
        return result;
    }

    /**
     * Sends SAVEPOINT as plain SQL under the name getPGName gives, and try-with-resources closes
     * the statement even when the update fails. The same savepoint object is returned to the
     * caller.
     */
    private Savepoint savepoint(KSQLSavepoint savepoint) throws SQLException {
        try (Statement st = pg.createStatement()) {
            st.executeUpdate("SAVEPOINT " + savepoint.getPGName());
        }
        return savepoint;
    }

    /**
     * Builds a new manager around pg on every call. The replication, copy, fastpath, encoding and
     * replication-protocol accessors below do the same, so nothing is cached.
     */
    @Override public LargeObjectManager getLargeObjectAPI() throws SQLException { return new LargeObjectManager(pg); }
    @Override public KBReplicationConnection getReplicationAPI() { return new KBReplicationConnection(pg); }
    @Override public Array createArrayOf(String typeName, Object elements) throws SQLException { return pg.createArrayOf(typeName, elements); }
    @Override public int getPrepareThreshold() { return pg.getPrepareThreshold(); }
    @Override public boolean binaryTransferSend(int oid) { return pg.binaryTransferSend(oid); }
    @Override public int getDefaultFetchSize() { return pg.getDefaultFetchSize(); }
    @Override public String getParameterStatus(String parameterName) { return pg.getParameterStatus(parameterName); }
    @Override public void setFlushCacheOnDeallocate(boolean flushCacheOnDeallocate) { pg.setFlushCacheOnDeallocate(flushCacheOnDeallocate); }
    @Override public void purgeTimerTasks() { pg.purgeTimerTasks(); }
    @Override public String escapeLiteral(String literal) throws SQLException { return pg.escapeLiteral(literal); }
    @Override public byte[] encodeString(String str) throws SQLException { return pg.encodeString(str); }
    /**
     * Enum values cross between pgjdbc and this package by constant name, so both enums must keep
     * matching names or valueOf throws IllegalArgumentException. The same applies to AutoSave and
     * TransactionState below.
     */
    @Override public PreferQueryMode getPreferQueryMode() { return PreferQueryMode.valueOf(pg.getPreferQueryMode().name()); }
    @Override public Map<String, String> getParameterStatuses() { return pg.getParameterStatuses(); }
    /**
     * Builds a new TimestampUtils on each call. The first argument is true when the server does
     * not use integer datetimes, and the time zone is passed as a method reference on the executor
     * rather than as a value.
     */
    @Override public TimestampUtils getTimestampUtils() { return new TimestampUtils(!pg.getQueryExecutor().getIntegerDateTimes(), pg.getQueryExecutor()::getTimeZone); }
    @Override public void setDefaultFetchSize(int fetchSize) throws SQLException { pg.setDefaultFetchSize(fetchSize); }
    @Override public LruCache<FieldMetadata.Key, FieldMetadata> getFieldMetadataCache() { return fieldMetadataCache; }
    @Override public void execSQLUpdate(String sql) throws SQLException { pg.execSQLUpdate(sql); }
    @Override public void cancelQuery() throws SQLException { pg.cancelQuery(); }
    @Override public void setAutosave(AutoSave autoSave) { pg.setAutosave(org.postgresql.jdbc.AutoSave.valueOf(autoSave.name())); }
    @Override public AutoSave getAutosave() { return AutoSave.valueOf(pg.getAutosave().name()); }
    @Override public KBNotification[] getNotifications(int timeoutMillis) throws SQLException { return notifications(pg.getNotifications(timeoutMillis)); }
    @Override public KBNotification[] getNotifications() throws SQLException { return notifications(pg.getNotifications()); }
    @Override public void addTimerTask(TimerTask timerTask, long milliSeconds) { pg.addTimerTask(timerTask, milliSeconds); }
    @Override public boolean getStringVarcharFlag() { return pg.getStringVarcharFlag(); }
    @Override public int getBackendPID() { return pg.getBackendPID(); }
    @Override public ResultSet execSQLQuery(String sql) throws SQLException { return pg.execSQLQuery(sql); }
    @Override public ResultSet execSQLQuery(String sql, int resultSetType, int resultSetConcurrency) throws SQLException { return pg.execSQLQuery(sql, resultSetType, resultSetConcurrency); }
    @Override public boolean haveMinimumServerVersion(int version) { return pg.haveMinimumServerVersion(version); }
    @Override public boolean haveMinimumServerVersion(Version version) { return pg.haveMinimumServerVersion(version); }
    @Override public TransactionState getTransactionState() { return TransactionState.valueOf(pg.getTransactionState().name()); }
    @Override public boolean hintReadOnly() { return pg.hintReadOnly(); }
    @Override public boolean getStandardConformingStrings() { return pg.getStandardConformingStrings(); }
    @Override public boolean isColumnSanitiserDisabled() { return pg.isColumnSanitiserDisabled(); }
    @Override public CopyManager getCopyAPI() throws SQLException { return new CopyManager(pg); }
    @Override public ReplicationProtocol getReplicationProtocol() { return new ReplicationProtocol(pg.getReplicationProtocol()); }
    @Override public Encoding getEncoding() { return new Encoding(pg.getQueryExecutor().getEncoding()); }
    @Override public Fastpath getFastpathAPI() throws SQLException { return new Fastpath(pg); }
    @Override public void setPrepareThreshold(int threshold) { pg.setPrepareThreshold(threshold); }
    @Override public String escapeString(String str) throws SQLException { return pg.escapeString(str); }
    @Override public String escapeIdentifier(String identifier) throws SQLException { return pg.escapeIdentifier(identifier); }

    /**
     * Class.forName resolves the name, and asSubclass throws an unchecked ClassCastException if
     * the class is not a KBobject. Checked failures are rethrown as IllegalArgumentException
     * because this overload declares no SQLException.
     */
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
    public Object getObject(String type, String value, byte[] byteValue) throws SQLException {
        // Unregistered types go straight to pgjdbc, which also receives the byte value.
        Class<? extends KBobject> klass = objectTypes.get(type);
        if (klass == null) {
            return pg.getObject(type, value, byteValue);
        }
        try {
            // Needs an accessible no-argument constructor on the registered class, or else
            // InstantiationException or IllegalAccessException surfaces as SQLException.
            KBobject object = klass.newInstance();
            object.setType(type);
            // Binary input is used only when bytes are present and the class accepts them, read
            // from offset 0. Otherwise the text form is set, even if bytes were supplied. For
            // example, type "point" with text "(1,2)" yields a KBpoint with setValue("(1,2)").
            if (byteValue != null && object instanceof KBBinaryObject) {
                ((KBBinaryObject) object).setByteValue(byteValue, 0);
            } else {
                object.setValue(value);
            }
            return object;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new SQLException("Failed to create object for " + type, e);
        }
    }

    Object toKBobject(Object value) throws SQLException {
        // Package-private helper for the statement wrappers. A PGobject is rebuilt from its type
        // and text through getObject with no byte value, so unregistered types go back through
        // pg.getObject. Values of any other class pass through unchanged.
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

    /**
     * Checks this wrapper first, so requests for KbConnection or the interfaces it implements
     * return this object. Any other interface is resolved by pgjdbc.
     */
    @Override public <T> T unwrap(Class<T> iface) throws SQLException { return iface.isInstance(this) ? iface.cast(this) : pg.unwrap(iface); }
    @Override public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this) || pg.isWrapperFor(iface); }
    /**
     * Statement wrappers receive this connection, so they can reach pg and the registered types;
     * the same holds for the callable and prepared factories below.
     */
    @Override public Statement createStatement() throws SQLException { return new KbStatement(this, pg.createStatement()); }
    @Override public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException { return new KbStatement(this, pg.createStatement(resultSetType, resultSetConcurrency)); }
    @Override public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { return new KbStatement(this, pg.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability)); }
    @Override public CallableStatement prepareCall(String sql) throws SQLException { return new KbCallableStatement(this, pg.prepareCall(sql)); }
    @Override public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException { return new KbCallableStatement(this, pg.prepareCall(sql, resultSetType, resultSetConcurrency)); }
    @Override public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { return new KbCallableStatement(this, pg.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability)); }
    /**
     * Prepared statements are wrapped so that KBobject parameters are turned into text before they
     * reach pgjdbc.
     */
    @Override public PreparedStatement prepareStatement(String sql) throws SQLException { return new KbPreparedStatement(this, pg.prepareStatement(sql)); }
    @Override public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException { return new KbPreparedStatement(this, pg.prepareStatement(sql, columnNames)); }
    @Override public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException { return new KbPreparedStatement(this, pg.prepareStatement(sql, autoGeneratedKeys)); }
    @Override public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException { return new KbPreparedStatement(this, pg.prepareStatement(sql, resultSetType, resultSetConcurrency)); }
    @Override public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { return new KbPreparedStatement(this, pg.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability)); }
    @Override public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException { return new KbPreparedStatement(this, pg.prepareStatement(sql, columnIndexes)); }
    @Override public void abort(Executor executor) throws SQLException { pg.abort(executor); }
    @Override public void clearWarnings() throws SQLException { pg.clearWarnings(); }
    /**
     * Closes only pg. A master connection set with setMasterConnection is left as it is.
     */
    @Override public void close() throws SQLException { pg.close(); }
    @Override public void commit() throws SQLException { pg.commit(); }
    @Override public Array createArrayOf(String typeName, Object[] elements) throws SQLException { return pg.createArrayOf(typeName, elements); }
    @Override public Blob createBlob() throws SQLException { return pg.createBlob(); }
    @Override public Clob createClob() throws SQLException { return pg.createClob(); }
    @Override public NClob createNClob() throws SQLException { return pg.createNClob(); }
    @Override public SQLXML createSQLXML() throws SQLException { return pg.createSQLXML(); }
    @Override public Struct createStruct(String typeName, Object[] attributes) throws SQLException { return pg.createStruct(typeName, attributes); }
    @Override public boolean getAutoCommit() throws SQLException { return pg.getAutoCommit(); }
    @Override public String getCatalog() throws SQLException { return pg.getCatalog(); }
    @Override public Properties getClientInfo() throws SQLException { return pg.getClientInfo(); }
    @Override public String getClientInfo(String name) throws SQLException { return pg.getClientInfo(name); }
    @Override public int getHoldability() throws SQLException { return pg.getHoldability(); }
    @Override public DatabaseMetaData getMetaData() throws SQLException { return pg.getMetaData(); }
    @Override public int getNetworkTimeout() throws SQLException { return pg.getNetworkTimeout(); }
    @Override public String getSchema() throws SQLException { return pg.getSchema(); }
    @Override public int getTransactionIsolation() throws SQLException { return pg.getTransactionIsolation(); }
    @Override public Map<String, Class<?>> getTypeMap() throws SQLException { return pg.getTypeMap(); }
    @Override public SQLWarning getWarnings() throws SQLException { return pg.getWarnings(); }
    @Override public boolean isClosed() throws SQLException { return pg.isClosed(); }
    @Override public boolean isReadOnly() throws SQLException { return pg.isReadOnly(); }
    @Override public boolean isValid(int timeout) throws SQLException { return pg.isValid(timeout); }
    @Override public String nativeSQL(String sql) throws SQLException { return pg.nativeSQL(sql); }
    @Override public void releaseSavepoint(Savepoint savepoint) throws SQLException { pg.releaseSavepoint(savepoint); }
    @Override public void rollback() throws SQLException { pg.rollback(); }
    @Override public void rollback(Savepoint savepoint) throws SQLException { pg.rollback(savepoint); }
    @Override public void setAutoCommit(boolean autoCommit) throws SQLException { pg.setAutoCommit(autoCommit); }
    @Override public void setCatalog(String catalog) throws SQLException { pg.setCatalog(catalog); }
    @Override public void setClientInfo(Properties properties) throws SQLClientInfoException { pg.setClientInfo(properties); }
    @Override public void setClientInfo(String name, String value) throws SQLClientInfoException { pg.setClientInfo(name, value); }
    @Override public void setHoldability(int holdability) throws SQLException { pg.setHoldability(holdability); }
    @Override public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException { pg.setNetworkTimeout(executor, milliseconds); }
    @Override public void setReadOnly(boolean readOnly) throws SQLException { pg.setReadOnly(readOnly); }
    /**
     * The counter is incremented before the savepoint is built, so unnamed ids start at 1. A named
     * savepoint does not advance the counter.
     */
    @Override public Savepoint setSavepoint() throws SQLException { return savepoint(new KSQLSavepoint(++savepointId)); }
    @Override public Savepoint setSavepoint(String name) throws SQLException { return savepoint(new KSQLSavepoint(name)); }
    @Override public void setSchema(String schema) throws SQLException { pg.setSchema(schema); }
    @Override public void setTransactionIsolation(int level) throws SQLException { pg.setTransactionIsolation(level); }
    @Override public void setTypeMap(Map<String, Class<?>> map) throws SQLException { pg.setTypeMap(map); }
}
