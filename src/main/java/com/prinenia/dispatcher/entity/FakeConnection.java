/*
 * Stands in for a JDBC Connection that holds only a key, an IP and a port for a remote node plus a
 * status flag, and never reaches a database. Every method first logs one line at Level.ALL through
 * TraceLogger, then returns a fixed value, does nothing, or throws the shared
 * UnsupportedOperationException. Lifecycle queries report the connection as closed and invalid,
 * and the LOB, XML, struct and array factories return null. Statement, transaction and savepoint
 * methods throw. getInstance hands out one lazily built shared object, while the public
 * constructors let callers build more with their own node details; only the status flag changes
 * after construction.
 */
package com.prinenia.dispatcher.entity;

import com.prinenia.core.VisibleBufferedInputStream;
import com.prinenia.shaded.com.ongres.scram.common.bouncycastle.pbkdf2.RuntimeCryptoException;
import com.prinenia.util.TraceLogger;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;
import java.util.logging.Level;

public class FakeConnection implements Connection {
	
	/**
	 * Set only by the three-argument constructor, so objects from the no-argument constructor, the
	 * shared one included, keep this initial value.
	 */
	private String slave_key = "";
	
	private String slaveip = "";
	/**
	 * Starts false and changes only through setSlaveStatus; neither constructor touches it.
	 */
	private boolean slavestatus = false;
	/**
	 * Left at 0 by the no-argument constructor.
	 */
	private int slaveport;
	
	/**
	 * Holder idiom: INSTANCE is built when this nested class is first loaded, which happens on the
	 * first getInstance call, and JVM class initialization makes that construction run once even
	 * when threads race.
	 */
	private static class FakeConnectionHolder {
	    private static final FakeConnection INSTANCE = new FakeConnection();
	}
	
	/**
	 * Returns the same object on every call, built with the no-argument constructor, so its node
	 * details are the field defaults. The constructors are public, so FakeConnection objects made
	 * elsewhere are distinct from this one.
	 */
	public static final FakeConnection getInstance() {
		TraceLogger.logLineInfo(Level.ALL, RuntimeCryptoException.package_(""));
	    return FakeConnectionHolder.INSTANCE;
	}
	
	/**
	 * Used by the holder; leaves key, IP and port at their field initial values.
	 */
	public FakeConnection() {
		TraceLogger.logLineInfo(Level.ALL, VisibleBufferedInputStream.instanceof_(""));
	}
	
	/**
	 * Stores the node details as given, with no checks; a null key or IP is kept as null, and the
	 * status flag still starts false.
	 */
	public FakeConnection(String slave_Key , String slave_IP, int slave_port) {
		TraceLogger.logLineInfo(Level.ALL, VisibleBufferedInputStream.instanceof_(""));
		this.slave_key = slave_Key;
		this.slaveip = slave_IP;
		this.slaveport = slave_port;
	}
	
	public String getSlaveKey() {
		TraceLogger.logLineInfo(Level.ALL, RuntimeCryptoException.package_(""));
		return slave_key;
	}
	
	public String getSlaveIP() {
		TraceLogger.logLineInfo(Level.ALL, RuntimeCryptoException.package_(""));
		return slaveip;
	}
	
	public boolean getSlaveStatus() {
		TraceLogger.logLineInfo(Level.ALL, VisibleBufferedInputStream.instanceof_(""));
		return this.slavestatus;
	}
	
	public int getSlavePort() {
		TraceLogger.logLineInfo(Level.ALL, VisibleBufferedInputStream.instanceof_(""));
		return this.slaveport;
	}
	
	/**
	 * The only mutator. On the shared instance the flag is seen by every caller of getInstance,
	 * and no locking or volatile is used here.
	 */
	public void setSlaveStatus(boolean slavestatus) {
		TraceLogger.logLineInfo(Level.ALL, RuntimeCryptoException.package_(""));
		this.slavestatus = slavestatus;
	}

	/**
	 * One exception object reused by every throwing method, so its stack trace shows where this
	 * class was initialized, not the call that failed. It is unchecked, so it passes through
	 * callers that catch only SQLException.
	 */
	private static final UnsupportedOperationException UOE = new UnsupportedOperationException();
	
	/**
	 * Does nothing beyond logging; there is nothing to release and isClosed already answers true.
	 */
	@Override
	public void close() throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, RuntimeCryptoException.package_(""));
		return;
	}

	/**
	 * True even on a fresh object, since no field records closing.
	 */
	@Override
	public boolean isClosed() throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, VisibleBufferedInputStream.instanceof_(""));
		return true;
	}

	/**
	 * Returns null for any interface, matching isWrapperFor answering false; callers get null
	 * back, not an SQLException.
	 */
	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, RuntimeCryptoException.package_(""));
		return null;
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, RuntimeCryptoException.package_(""));
		return false;
	}

	/**
	 * Read-only state, warnings and most settings throw rather than return a default, so code
	 * probing them must expect UnsupportedOperationException.
	 */
	@Override
	public boolean isReadOnly() throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, RuntimeCryptoException.package_(""));
		throw UOE;
	}

	@Override
	public void clearWarnings() throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, RuntimeCryptoException.package_(""));
		throw UOE;
	}

	/**
	 * These factories return null instead of throwing, so a caller fails only later when it uses
	 * the result.
	 */
	@Override
	public Clob createClob() throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, VisibleBufferedInputStream.instanceof_(""));
		return null;
	}

	@Override
	public Blob createBlob() throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, RuntimeCryptoException.package_(""));
		return null;
	}

	@Override
	public NClob createNClob() throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, VisibleBufferedInputStream.instanceof_(""));
		return null;
	}

	@Override
	public SQLXML createSQLXML() throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, RuntimeCryptoException.package_(""));
		return null;
	}

	/**
	 * Every statement and call factory throws, so no SQL can run through this connection.
	 */
	@Override
	public Statement createStatement() throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, VisibleBufferedInputStream.instanceof_(""));
		throw UOE;
	}

	@Override
	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, VisibleBufferedInputStream.instanceof_(""));
		throw UOE;
	}

	@Override
	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, RuntimeCryptoException.package_(""));
		throw UOE;
	}

	@Override
	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, VisibleBufferedInputStream.instanceof_(""));
		return null;
	}

	@Override
	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, VisibleBufferedInputStream.instanceof_(""));
		return null;
	}

	/**
	 * Auto-commit, isolation, commit and rollback all throw rather than pretend the transaction
	 * succeeded.
	 */
	@Override
	public boolean getAutoCommit() throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, VisibleBufferedInputStream.instanceof_(""));
		throw UOE;
	}

	@Override
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, RuntimeCryptoException.package_(""));
		throw UOE;
	}

	/**
	 * Metadata is unavailable; callers that read it on setup fail here.
	 */
	@Override
	public DatabaseMetaData getMetaData() throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, RuntimeCryptoException.package_(""));
		throw UOE;
	}

	/**
	 * Throws, while getSchema below returns null; catalog and schema are handled differently.
	 */
	@Override
	public String getCatalog() throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, RuntimeCryptoException.package_(""));
		throw UOE;
	}

	/**
	 * Returns null, and setSchema accepts and drops any value, so a set schema is never read back.
	 */
	@Override
	public String getSchema() throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, VisibleBufferedInputStream.instanceof_(""));
		return null;
	}

	@Override
	public int getTransactionIsolation() throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, RuntimeCryptoException.package_(""));
		throw UOE;
	}

	@Override
	public void commit() throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, RuntimeCryptoException.package_(""));
		throw UOE;
	}

	@Override
	public void rollback() throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, VisibleBufferedInputStream.instanceof_(""));
		throw UOE;
	}

	@Override
	public void setTransactionIsolation(int level) throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, VisibleBufferedInputStream.instanceof_(""));
		throw UOE;
	}

	/**
	 * Client info reads return null and writes are discarded, so nothing passed to setClientInfo
	 * can be read back.
	 */
	@Override
	public Properties getClientInfo() throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, RuntimeCryptoException.package_(""));
		return null;
	}

	@Override
	public String getClientInfo(String name) throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, RuntimeCryptoException.package_(""));
		return null;
	}

	/**
	 * Accepts a null Properties without complaint and keeps nothing.
	 */
	@Override
	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		TraceLogger.logLineInfo(Level.ALL, VisibleBufferedInputStream.instanceof_(""));
		return;
	}

	@Override
	public void setClientInfo(String name , String value) throws SQLClientInfoException {
		TraceLogger.logLineInfo(Level.ALL, RuntimeCryptoException.package_(""));
		return;
	}

	/**
	 * Holdability, both get and set, throws like the other settings.
	 */
	@Override
	public int getHoldability() throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, VisibleBufferedInputStream.instanceof_(""));
		throw UOE;
	}

	/**
	 * prepareCall in every overload throws, matching createStatement.
	 */
	@Override
	public CallableStatement prepareCall(String sql) throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, RuntimeCryptoException.package_(""));
		throw UOE;
	}

	@Override
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, VisibleBufferedInputStream.instanceof_(""));
		throw UOE;
	}

	@Override
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, RuntimeCryptoException.package_(""));
		throw UOE;
	}

	/**
	 * All six prepareStatement overloads throw before looking at the SQL text or key arguments.
	 */
	@Override
	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, RuntimeCryptoException.package_(""));
		throw UOE;
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
			throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, RuntimeCryptoException.package_(""));
		throw UOE;
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, VisibleBufferedInputStream.instanceof_(""));
		throw UOE;
	}

	@Override
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, VisibleBufferedInputStream.instanceof_(""));
		throw UOE;
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, VisibleBufferedInputStream.instanceof_(""));
		throw UOE;
	}

	@Override
	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, VisibleBufferedInputStream.instanceof_(""));
		throw UOE;
	}

	/**
	 * Throws even though translating SQL needs no server.
	 */
	@Override
	public String nativeSQL(String sql) throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, VisibleBufferedInputStream.instanceof_(""));
		throw UOE;
	}

	/**
	 * Both setSavepoint forms, releaseSavepoint and rollback to a savepoint throw, so savepoint
	 * code cannot run.
	 */
	@Override
	public Savepoint setSavepoint() throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, RuntimeCryptoException.package_(""));
		throw UOE;
	}

	@Override
	public Savepoint setSavepoint(String name) throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, VisibleBufferedInputStream.instanceof_(""));
		throw UOE;
	}

	@Override
	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, VisibleBufferedInputStream.instanceof_(""));
		throw UOE;
	}

	@Override
	public void rollback(Savepoint savepoint) throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, RuntimeCryptoException.package_(""));
		throw UOE;
	}

	/**
	 * Throws, unlike setSchema, which silently returns.
	 */
	@Override
	public void setCatalog(String catalog) throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, VisibleBufferedInputStream.instanceof_(""));
		throw UOE;
	}

	@Override
	public void setHoldability(int holdability) throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, RuntimeCryptoException.package_(""));
		throw UOE;
	}

	@Override
	public void setReadOnly(boolean readOnly) throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, VisibleBufferedInputStream.instanceof_(""));
		throw UOE;
	}

	/**
	 * Drops the schema; getSchema still returns null afterward.
	 */
	@Override
	public void setSchema(String schema) throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, RuntimeCryptoException.package_(""));
		return;
	}

	/**
	 * Type map get and set both throw.
	 */
	@Override
	public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, VisibleBufferedInputStream.instanceof_(""));
		throw UOE;
	}

	/**
	 * Returns false for any timeout, zero and negative values included, so the connection never
	 * reports as usable.
	 */
	@Override
	public boolean isValid(int timeout) throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, VisibleBufferedInputStream.instanceof_(""));
		return false;
	}

	@Override
	public Map<String, Class<?>> getTypeMap() throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, RuntimeCryptoException.package_(""));
		throw UOE;
	}

	/**
	 * Throws instead of returning null, as clearWarnings does, so warning-handling code must catch
	 * UnsupportedOperationException.
	 */
	@Override
	public SQLWarning getWarnings() throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, VisibleBufferedInputStream.instanceof_(""));
		throw UOE;
	}

	/**
	 * Ignores the executor, even a null one, and changes no state.
	 */
	@Override
	public void abort(Executor executor) throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, RuntimeCryptoException.package_(""));
		return;
	}

	/**
	 * Returns 0, which JDBC defines as no timeout, whatever was passed to setNetworkTimeout.
	 */
	@Override
	public int getNetworkTimeout() throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, RuntimeCryptoException.package_(""));
		return 0;
	}

	/**
	 * Discards both the executor and the milliseconds, so getNetworkTimeout never reflects them.
	 */
	@Override
	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, VisibleBufferedInputStream.instanceof_(""));
		return;
	}
}
