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
    final PreparedStatement ps;
    private final ParameterList preParmlist;

    KbPreparedStatement(KbConnection connection, PreparedStatement ps) {
        super(connection, ps);
        this.preParmlist = new ParameterList(ps);
        this.ps = preParmlist.recorder(ps instanceof CallableStatement ? CallableStatement.class : PreparedStatement.class);
    }

    public ParameterList getPreParmlist() {
        return preParmlist;
    }

    /**
     * Sets the parameters of the given list on this statement.
     */
    public void setPreParmlist(ParameterList parameters) {
        try {
            preParmlist.setFrom(parameters);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public void copyPreparedStatementInfo(KbPreparedStatement from) {
        setPreParmlist(from.getPreParmlist());
    }

    @Override
    public void setObject(int a, Object b) throws SQLException {
        if (b instanceof KBobject) {
            ps.setObject(a, ((KBobject) b).getValue(), Types.OTHER);
        } else {
            ps.setObject(a, b);
        }
    }

    @Override
    public void setObject(int a, Object b, int c) throws SQLException {
        ps.setObject(a, b instanceof KBobject ? ((KBobject) b).getValue() : b, b instanceof KBobject ? Types.OTHER : c);
    }

    @Override public ResultSet executeQuery() throws SQLException { return wrap(ps.executeQuery()); }
    @Override public ResultSetMetaData getMetaData() throws SQLException { ResultSetMetaData md = ps.getMetaData(); return md == null ? null : new KbResultSetMetaData(connection, md); }
    @Override public void addBatch() throws SQLException { ps.addBatch(); }
    @Override public void clearParameters() throws SQLException { ps.clearParameters(); }
    @Override public boolean execute() throws SQLException { return ps.execute(); }
    @Override public int executeUpdate() throws SQLException { return ps.executeUpdate(); }
    @Override public ParameterMetaData getParameterMetaData() throws SQLException { return ps.getParameterMetaData(); }
    @Override public void setArray(int a, Array b) throws SQLException { ps.setArray(a, b); }
    @Override public void setAsciiStream(int a, InputStream b) throws SQLException { ps.setAsciiStream(a, b); }
    @Override public void setAsciiStream(int a, InputStream b, int c) throws SQLException { ps.setAsciiStream(a, b, c); }
    @Override public void setAsciiStream(int a, InputStream b, long c) throws SQLException { ps.setAsciiStream(a, b, c); }
    @Override public void setBigDecimal(int a, BigDecimal b) throws SQLException { ps.setBigDecimal(a, b); }
    @Override public void setBinaryStream(int a, InputStream b) throws SQLException { ps.setBinaryStream(a, b); }
    @Override public void setBinaryStream(int a, InputStream b, int c) throws SQLException { ps.setBinaryStream(a, b, c); }
    @Override public void setBinaryStream(int a, InputStream b, long c) throws SQLException { ps.setBinaryStream(a, b, c); }
    @Override
    public void setBlob(int a, Blob b) throws SQLException {
        if (b instanceof EsBlob && ((EsBlob) b).getColumnIndex() > 0) ps.setBytes(a, b.getBytes(1L, (int) b.length()));
        else ps.setBlob(a, b);
    }

    @Override public void setBlob(int a, InputStream b) throws SQLException { ps.setBlob(a, b); }
    @Override public void setBlob(int a, InputStream b, long c) throws SQLException { ps.setBlob(a, b, c); }
    @Override public void setBoolean(int a, boolean b) throws SQLException { ps.setBoolean(a, b); }
    @Override public void setByte(int a, byte b) throws SQLException { ps.setByte(a, b); }
    @Override public void setBytes(int a, byte[] b) throws SQLException { ps.setBytes(a, b); }
    @Override public void setCharacterStream(int a, Reader b) throws SQLException { ps.setCharacterStream(a, b); }
    @Override public void setCharacterStream(int a, Reader b, int c) throws SQLException { ps.setCharacterStream(a, b, c); }
    @Override public void setCharacterStream(int a, Reader b, long c) throws SQLException { ps.setCharacterStream(a, b, c); }
    @Override
    public void setClob(int a, Clob b) throws SQLException {
        if (b instanceof EsClob && ((EsClob) b).getColumnIndex() > 0) ps.setString(a, b.getSubString(1L, (int) b.length()));
        else ps.setClob(a, b);
    }

    @Override public void setClob(int a, Reader b) throws SQLException { ps.setClob(a, b); }
    @Override public void setClob(int a, Reader b, long c) throws SQLException { ps.setClob(a, b, c); }
    @Override public void setDate(int a, Date b) throws SQLException { ps.setDate(a, b); }
    @Override public void setDate(int a, Date b, Calendar c) throws SQLException { ps.setDate(a, b, c); }
    @Override public void setDouble(int a, double b) throws SQLException { ps.setDouble(a, b); }
    @Override public void setFloat(int a, float b) throws SQLException { ps.setFloat(a, b); }
    @Override public void setInt(int a, int b) throws SQLException { ps.setInt(a, b); }
    @Override public void setLong(int a, long b) throws SQLException { ps.setLong(a, b); }
    @Override public void setNCharacterStream(int a, Reader b) throws SQLException { ps.setNCharacterStream(a, b); }
    @Override public void setNCharacterStream(int a, Reader b, long c) throws SQLException { ps.setNCharacterStream(a, b, c); }
    @Override
    public void setNClob(int a, NClob b) throws SQLException {
        if (b instanceof EsNClob && ((EsNClob) b).getColumnIndex() > 0) ps.setString(a, b.getSubString(1L, (int) b.length()));
        else ps.setNClob(a, b);
    }

    @Override public void setNClob(int a, Reader b) throws SQLException { ps.setNClob(a, b); }
    @Override public void setNClob(int a, Reader b, long c) throws SQLException { ps.setNClob(a, b, c); }
    @Override public void setNString(int a, String b) throws SQLException { ps.setNString(a, b); }
    @Override public void setNull(int a, int b) throws SQLException { ps.setNull(a, b); }
    @Override public void setNull(int a, int b, String c) throws SQLException { ps.setNull(a, b, c); }
    @Override public void setObject(int a, Object b, int c, int d) throws SQLException { ps.setObject(a, b instanceof KBobject ? ((KBobject) b).getValue() : b, b instanceof KBobject ? Types.OTHER : c, d); }
    @Override public void setRef(int a, Ref b) throws SQLException { ps.setRef(a, b); }
    @Override public void setRowId(int a, RowId b) throws SQLException { ps.setRowId(a, b); }
    @Override public void setSQLXML(int a, SQLXML b) throws SQLException { ps.setSQLXML(a, b); }
    @Override public void setShort(int a, short b) throws SQLException { ps.setShort(a, b); }
    @Override public void setString(int a, String b) throws SQLException { ps.setString(a, b); }
    @Override public void setTime(int a, Time b) throws SQLException { ps.setTime(a, b); }
    @Override public void setTime(int a, Time b, Calendar c) throws SQLException { ps.setTime(a, b, c); }
    @Override public void setTimestamp(int a, Timestamp b) throws SQLException { ps.setTimestamp(a, b); }
    @Override public void setTimestamp(int a, Timestamp b, Calendar c) throws SQLException { ps.setTimestamp(a, b, c); }
    @Override public void setURL(int a, URL b) throws SQLException { ps.setURL(a, b); }
    @Override public void setUnicodeStream(int a, InputStream b, int c) throws SQLException { ps.setUnicodeStream(a, b, c); }
}
