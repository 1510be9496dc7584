package com.prinenia.jdbc;

import com.prinenia.KBStatement;
import org.postgresql.PGStatement;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * A statement of a KbConnection: wraps a pgjdbc statement.
 */
public class KbStatement implements Statement, KBStatement {
    final KbConnection connection;
    final Statement st;

    KbStatement(KbConnection connection, Statement st) {
        this.connection = connection;
        this.st = st;
    }

    public void copyStatementInfo(KbStatement from) {
        // the dispatcher sets its statements' settings again itself (DispatchAbstractStatement.resetStatement)
    }

    KbResultSet wrap(ResultSet rs) {
        return rs == null ? null : new KbResultSet(this, rs);
    }

    @Override public void setPrepareThreshold(int a) throws SQLException { ((PGStatement) st).setPrepareThreshold(a); }
    @Override public int getPrepareThreshold() { return ((PGStatement) st).getPrepareThreshold(); }
    @Override public long getLastOID() throws SQLException { return ((PGStatement) st).getLastOID(); }
    @Override public boolean isUseServerPrepare() { return ((PGStatement) st).isUseServerPrepare(); }
    @Override @Deprecated public void setUseServerPrepare(boolean a) throws SQLException { ((PGStatement) st).setUseServerPrepare(a); }
    @Override public Connection getConnection() { return connection; }
    @Override public ResultSet executeQuery(String a) throws SQLException { return wrap(st.executeQuery(a)); }
    @Override public ResultSet getGeneratedKeys() throws SQLException { return wrap(st.getGeneratedKeys()); }
    @Override public ResultSet getResultSet() throws SQLException { return wrap(st.getResultSet()); }
    @Override public <T> T unwrap(Class<T> a) throws SQLException { return a.isInstance(this) ? a.cast(this) : st.unwrap(a); }
    @Override public boolean isWrapperFor(Class<?> a) throws SQLException { return a.isInstance(this) || st.isWrapperFor(a); }
    @Override public void addBatch(String a) throws SQLException { st.addBatch(a); }
    @Override public void cancel() throws SQLException { st.cancel(); }
    @Override public void clearBatch() throws SQLException { st.clearBatch(); }
    @Override public void clearWarnings() throws SQLException { st.clearWarnings(); }
    @Override public void close() throws SQLException { st.close(); }
    @Override public void closeOnCompletion() throws SQLException { st.closeOnCompletion(); }
    @Override public boolean execute(String a) throws SQLException { return st.execute(a); }
    @Override public boolean execute(String a, String[] b) throws SQLException { return st.execute(a, b); }
    @Override public boolean execute(String a, int b) throws SQLException { return st.execute(a, b); }
    @Override public boolean execute(String a, int[] b) throws SQLException { return st.execute(a, b); }
    @Override public int[] executeBatch() throws SQLException { return st.executeBatch(); }
    @Override public int executeUpdate(String a) throws SQLException { return st.executeUpdate(a); }
    @Override public int executeUpdate(String a, String[] b) throws SQLException { return st.executeUpdate(a, b); }
    @Override public int executeUpdate(String a, int b) throws SQLException { return st.executeUpdate(a, b); }
    @Override public int executeUpdate(String a, int[] b) throws SQLException { return st.executeUpdate(a, b); }
    @Override public int getFetchDirection() throws SQLException { return st.getFetchDirection(); }
    @Override public int getFetchSize() throws SQLException { return st.getFetchSize(); }
    @Override public int getMaxFieldSize() throws SQLException { return st.getMaxFieldSize(); }
    @Override public int getMaxRows() throws SQLException { return st.getMaxRows(); }
    @Override public boolean getMoreResults() throws SQLException { return st.getMoreResults(); }
    @Override public boolean getMoreResults(int a) throws SQLException { return st.getMoreResults(a); }
    @Override public int getQueryTimeout() throws SQLException { return st.getQueryTimeout(); }
    @Override public int getResultSetConcurrency() throws SQLException { return st.getResultSetConcurrency(); }
    @Override public int getResultSetHoldability() throws SQLException { return st.getResultSetHoldability(); }
    @Override public int getResultSetType() throws SQLException { return st.getResultSetType(); }
    @Override public int getUpdateCount() throws SQLException { return st.getUpdateCount(); }
    @Override public SQLWarning getWarnings() throws SQLException { return st.getWarnings(); }
    @Override public boolean isCloseOnCompletion() throws SQLException { return st.isCloseOnCompletion(); }
    @Override public boolean isClosed() throws SQLException { return st.isClosed(); }
    @Override public boolean isPoolable() throws SQLException { return st.isPoolable(); }
    @Override public void setCursorName(String a) throws SQLException { st.setCursorName(a); }
    @Override public void setEscapeProcessing(boolean a) throws SQLException { st.setEscapeProcessing(a); }
    @Override public void setFetchDirection(int a) throws SQLException { st.setFetchDirection(a); }
    @Override public void setFetchSize(int a) throws SQLException { st.setFetchSize(a); }
    @Override public void setMaxFieldSize(int a) throws SQLException { st.setMaxFieldSize(a); }
    @Override public void setMaxRows(int a) throws SQLException { st.setMaxRows(a); }
    @Override public void setPoolable(boolean a) throws SQLException { st.setPoolable(a); }
    @Override public void setQueryTimeout(int a) throws SQLException { st.setQueryTimeout(a); }
}
