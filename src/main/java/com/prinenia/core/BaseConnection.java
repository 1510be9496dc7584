/*
 * Declares what the driver's connections offer beyond java.sql.Connection: query creation and
 * execution helpers, escaping and encoding, type registration, notification polling, timer tasks,
 * entry points for large objects, copy, fastpath and replication, and pairing a slave connection
 * with a master. It holds no code, so all behaviour rests with the implementing class.
 */
package com.prinenia.core;

import com.prinenia.KBNotification;
import com.prinenia.copy.CopyManager;
import com.prinenia.fastpath.Fastpath;
import com.prinenia.jdbc.AutoSave;
import com.prinenia.jdbc.FieldMetadata;
import com.prinenia.jdbc.PreferQueryMode;
import com.prinenia.jdbc.TimestampUtils;
import com.prinenia.largeobject.LargeObjectManager;
import com.prinenia.replication.KBReplicationConnection;
import com.prinenia.util.KBobject;
import com.prinenia.util.LruCache;

import java.sql.Array;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.TimerTask;

/**
 * The driver's connection beyond JDBC's.
 */
public interface BaseConnection extends Connection {
    Object getObject(String type, String s, byte[] _value) throws SQLException;
    LargeObjectManager getLargeObjectAPI() throws SQLException;
    KBReplicationConnection getReplicationAPI();
    Array createArrayOf(String typeName, Object elements) throws SQLException;
    int getPrepareThreshold();
    boolean binaryTransferSend(int oid);
    int getDefaultFetchSize();
    String getParameterStatus(String parameterName);
    void setFlushCacheOnDeallocate(boolean flushCacheOnDeallocate);
    void purgeTimerTasks();
    void setIsSlave(boolean isSlave);
    boolean isSlave();
    boolean isDatabaseSupportRowid();
    void addDataType(String type, String className);
    String escapeLiteral(String literal) throws SQLException;
    byte[] encodeString(String str) throws SQLException;
    /**
     * Returns CachedQuery, the value type of QueryExecutor's statement cache, whose createQuery
     * takes the same four arguments.
     */
    CachedQuery createQuery(String _sql, boolean escapeProcessing, boolean isParameterized, String... _columnNames) throws SQLException;
    PreferQueryMode getPreferQueryMode();
    Map<String, String> getParameterStatuses();
    TimestampUtils getTimestampUtils();
    void setDefaultFetchSize(int fetchSize) throws SQLException;
    TypeInfo getTypeInfo();
    /**
     * An overload of the String-named addDataType that takes the class object itself, limited to
     * KBobject subclasses, and it may throw SQLException where the other overload does not.
     */
    void addDataType(String type, Class<? extends KBobject> klass) throws SQLException;
    LruCache<FieldMetadata.Key, FieldMetadata> getFieldMetadataCache();
    void execSQLUpdate(String s) throws SQLException;
    void cancelQuery() throws SQLException;
    /**
     * The setter for getMasterConnection, but unlike the getter it declares no SQLException.
     */
    void setMasterConnection(Connection _conn);
    void setAutosave(AutoSave autoSave);
    /**
     * A timed overload of the no-argument getNotifications, with the wait given in milliseconds.
     */
    KBNotification[] getNotifications(int _timeoutMillis) throws SQLException;
    Connection getMasterConnection() throws SQLException;
    /**
     * Pairs with purgeTimerTasks, and the delay is in milliseconds.
     */
    void addTimerTask(TimerTask _timerTask, long milliSeconds);
    boolean isZeroResend();
    boolean getStringVarcharFlag();
    int getBackendPID();
    ResultSet execSQLQuery(String s) throws SQLException;
    ResultSet execSQLQuery(String s,int _resultSetType, int _resultSetConcurrency) throws SQLException;
    boolean haveMinimumServerVersion(int version);
    /**
     * Accepts this package's Version, which extends pgjdbc's Version, as an alternative to the
     * plain int form.
     */
    boolean haveMinimumServerVersion(Version version);
    String getCompatibleLevel();
    TransactionState getTransactionState();
    boolean hintReadOnly();
    boolean getStandardConformingStrings();
    QueryExecutor getQueryExecutor();
    boolean isColumnSanitiserDisabled();
    CopyManager getCopyAPI() throws SQLException;
    ReplicationProtocol getReplicationProtocol();
    Encoding getEncoding();
    Fastpath getFastpathAPI() throws SQLException;
    AutoSave getAutosave();
    void setPrepareThreshold(int threshold);
    String escapeString(String str) throws SQLException;
    KBNotification[] getNotifications() throws SQLException;
    String escapeIdentifier(String identifier) throws SQLException;
}
