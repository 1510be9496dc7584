/*
 * Wraps a pgjdbc prepared or callable statement for a KbConnection, routing every parameter setter
 * and execution through ps. ps is the object returned by ParameterList.recorder over the original
 * statement. The ParameterList built in the constructor can be handed to another statement through
 * getPreParmlist and applied with setPreParmlist or copyPreparedStatementInfo. The setObject
 * overloads replace a KBobject with its value and Types.OTHER. Blob and clob setters send an
 * EsBlob, EsClob or EsNClob with a positive column index inline as bytes or text.
 */
package com.prinenia.jdbc;

import com.prinenia.core.ParameterList;
import com.prinenia.util.KBobject;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

/**
 * A prepared statement of a KbConnection: wraps a pgjdbc prepared statement; a KBobject is sent as its text.
 */
public class KbPreparedStatement extends KbStatement implements PreparedStatement {
    /**
     * The object returned by preParmlist.recorder, not the statement passed to the constructor.
     * All methods in this class call through it.
     */
    final PreparedStatement ps;
    private final ParameterList preParmlist;

    KbPreparedStatement(KbConnection connection, PreparedStatement ps) {
        super(connection, ps);
        // The list must be built from the raw statement before ps can be derived from it. The
        // recorder is asked for the CallableStatement interface when the wrapped statement is
        // callable, and for PreparedStatement otherwise.
        this.preParmlist = new ParameterList(ps);
        this.ps = preParmlist.recorder(ps instanceof CallableStatement ? CallableStatement.class : PreparedStatement.class);
    }

    /**
     * Returns the field itself, so the caller shares this statement's list instead of getting a
     * copy.
     */
    public ParameterList getPreParmlist() {
        return preParmlist;
    }

    /**
     * Sets the parameters of the given list on this statement.
     */
    public void setPreParmlist(ParameterList parameters) {
        try {
            // setFrom declares SQLException, which is rethrown as IllegalStateException because
            // this method declares no checked exception.
            preParmlist.setFrom(parameters);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public void copyPreparedStatementInfo(KbPreparedStatement from) {
        // Reads the other statement's list at call time, so parameters set on it afterwards are
        // not carried over; from must be non-null.
        setPreParmlist(from.getPreParmlist());
    }

    @Override
    public void setObject(int parameterIndex, Object x) throws SQLException {
        // With pgjdbc, Types.OTHER lets the server resolve the parameter's type from context. For
        // example, a KBpoint whose value is "(1,2)" becomes setObject(i, "(1,2)", Types.OTHER).
        // Non-KBobject values, null included, go through unchanged so pgjdbc infers their type.
        if (x instanceof KBobject) {
            ps.setObject(parameterIndex, ((KBobject) x).getValue(), Types.OTHER);
        } else {
            ps.setObject(parameterIndex, x);
        }
    }

    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
        // For a KBobject, the caller's targetSqlType is replaced by Types.OTHER. A null x is not a
        // KBobject, so it passes through with the given type.
        ps.setObject(parameterIndex, x instanceof KBobject ? ((KBobject) x).getValue() : x, x instanceof KBobject ? Types.OTHER : targetSqlType);
    }

    @Override public ResultSet executeQuery() throws SQLException { return wrap(ps.executeQuery()); }
    /**
     * A statement with no result set yields null, which stays null. Otherwise the metadata is
     * wrapped together with this statement's connection.
     */
    @Override public ResultSetMetaData getMetaData() throws SQLException { ResultSetMetaData md = ps.getMetaData(); return md == null ? null : new KbResultSetMetaData(connection, md); }
    @Override public void addBatch() throws SQLException { ps.addBatch(); }
    @Override public void clearParameters() throws SQLException { ps.clearParameters(); }
    @Override public boolean execute() throws SQLException { return ps.execute(); }
    @Override public int executeUpdate() throws SQLException { return ps.executeUpdate(); }
    @Override public ParameterMetaData getParameterMetaData() throws SQLException { return ps.getParameterMetaData(); }
    @Override public void setArray(int parameterIndex, Array x) throws SQLException { ps.setArray(parameterIndex, x); }
    @Override public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException { ps.setAsciiStream(parameterIndex, x); }
    @Override public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException { ps.setAsciiStream(parameterIndex, x, length); }
    @Override public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException { ps.setAsciiStream(parameterIndex, x, length); }
    @Override public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException { ps.setBigDecimal(parameterIndex, x); }
    @Override public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException { ps.setBinaryStream(parameterIndex, x); }
    @Override public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException { ps.setBinaryStream(parameterIndex, x, length); }
    @Override public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException { ps.setBinaryStream(parameterIndex, x, length); }
    @Override
    public void setBlob(int parameterIndex, Blob x) throws SQLException {
        // An EsBlob with a positive column index is read whole, from position 1 because blob
        // positions start at 1, and sent as bytea. Every other blob, including an EsBlob with an
        // index of 0 or less, goes to pgjdbc's setBlob.
        if (x instanceof EsBlob && ((EsBlob) x).getColumnIndex() > 0) ps.setBytes(parameterIndex, x.getBytes(1L, (int) x.length()));
        else ps.setBlob(parameterIndex, x);
    }

    @Override public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException { ps.setBlob(parameterIndex, inputStream); }
    @Override public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException { ps.setBlob(parameterIndex, inputStream, length); }
    @Override public void setBoolean(int parameterIndex, boolean x) throws SQLException { ps.setBoolean(parameterIndex, x); }
    @Override public void setByte(int parameterIndex, byte x) throws SQLException { ps.setByte(parameterIndex, x); }
    @Override public void setBytes(int parameterIndex, byte[] x) throws SQLException { ps.setBytes(parameterIndex, x); }
    @Override public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException { ps.setCharacterStream(parameterIndex, reader); }
    @Override public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException { ps.setCharacterStream(parameterIndex, reader, length); }
    @Override public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException { ps.setCharacterStream(parameterIndex, reader, length); }
    @Override
    public void setClob(int parameterIndex, Clob x) throws SQLException {
        // An EsClob with a positive column index is read whole, from position 1, and sent as a
        // string. Every other clob goes to pgjdbc's setClob.
        if (x instanceof EsClob && ((EsClob) x).getColumnIndex() > 0) ps.setString(parameterIndex, x.getSubString(1L, (int) x.length()));
        else ps.setClob(parameterIndex, x);
    }

    @Override public void setClob(int parameterIndex, Reader reader) throws SQLException { ps.setClob(parameterIndex, reader); }
    @Override public void setClob(int parameterIndex, Reader reader, long length) throws SQLException { ps.setClob(parameterIndex, reader, length); }
    @Override public void setDate(int parameterIndex, Date x) throws SQLException { ps.setDate(parameterIndex, x); }
    @Override public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException { ps.setDate(parameterIndex, x, cal); }
    @Override public void setDouble(int parameterIndex, double x) throws SQLException { ps.setDouble(parameterIndex, x); }
    @Override public void setFloat(int parameterIndex, float x) throws SQLException { ps.setFloat(parameterIndex, x); }
    @Override public void setInt(int parameterIndex, int x) throws SQLException { ps.setInt(parameterIndex, x); }
    @Override public void setLong(int parameterIndex, long x) throws SQLException { ps.setLong(parameterIndex, x); }
    @Override public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException { ps.setNCharacterStream(parameterIndex, value); }
    @Override public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException { ps.setNCharacterStream(parameterIndex, value, length); }
    @Override
    public void setNClob(int parameterIndex, NClob value) throws SQLException {
        // Same rule as setClob: an EsNClob with a positive column index is inlined as a string,
        // and any other NClob goes to pgjdbc's setNClob.
        if (value instanceof EsNClob && ((EsNClob) value).getColumnIndex() > 0) ps.setString(parameterIndex, value.getSubString(1L, (int) value.length()));
        else ps.setNClob(parameterIndex, value);
    }

    @Override public void setNClob(int parameterIndex, Reader reader) throws SQLException { ps.setNClob(parameterIndex, reader); }
    @Override public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException { ps.setNClob(parameterIndex, reader, length); }
    @Override public void setNString(int parameterIndex, String value) throws SQLException { ps.setNString(parameterIndex, value); }
    @Override public void setNull(int parameterIndex, int sqlType) throws SQLException { ps.setNull(parameterIndex, sqlType); }
    @Override public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException { ps.setNull(parameterIndex, sqlType, typeName); }
    /**
     * Same KBobject substitution as the other setObject overloads, and scaleOrLength is passed
     * through unchanged.
     */
    @Override public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException { ps.setObject(parameterIndex, x instanceof KBobject ? ((KBobject) x).getValue() : x, x instanceof KBobject ? Types.OTHER : targetSqlType, scaleOrLength); }
    @Override public void setRef(int parameterIndex, Ref x) throws SQLException { ps.setRef(parameterIndex, x); }
    @Override public void setRowId(int parameterIndex, RowId x) throws SQLException { ps.setRowId(parameterIndex, x); }
    @Override public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException { ps.setSQLXML(parameterIndex, xmlObject); }
    @Override public void setShort(int parameterIndex, short x) throws SQLException { ps.setShort(parameterIndex, x); }
    @Override public void setString(int parameterIndex, String x) throws SQLException { ps.setString(parameterIndex, x); }
    @Override public void setTime(int parameterIndex, Time x) throws SQLException { ps.setTime(parameterIndex, x); }
    @Override public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException { ps.setTime(parameterIndex, x, cal); }
    @Override public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException { ps.setTimestamp(parameterIndex, x); }
    @Override public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException { ps.setTimestamp(parameterIndex, x, cal); }
    @Override public void setURL(int parameterIndex, URL x) throws SQLException { ps.setURL(parameterIndex, x); }
    @Override public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException { ps.setUnicodeStream(parameterIndex, x, length); }
}
