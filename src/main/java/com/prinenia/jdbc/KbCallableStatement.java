/*
 * Implements CallableStatement by forwarding each out-parameter getter, each registration call and
 * each name-based setter to a wrapped pgjdbc callable statement. The index-based setters,
 * execution and the rest of PreparedStatement are inherited through KbPreparedStatement. Only the
 * two untyped getObject methods change results, by passing them through the connection's
 * toKBobject. Every other getter returns the wrapped statement's value, or its exception,
 * unchanged. Under the JDBC contract, out parameters are registered before execution and read
 * afterwards.
 */
package com.prinenia.jdbc;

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
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * A callable statement of a KbConnection: wraps a pgjdbc callable statement.
 */
public class KbCallableStatement extends KbPreparedStatement implements CallableStatement {
    /**
     * The same object as the superclass's ps, held typed as CallableStatement, which the
     * callable-only calls below need.
     */
    final CallableStatement cs;

    KbCallableStatement(KbConnection connection, CallableStatement cs) {
        super(connection, cs);
        // cs is read back from ps after super() rather than taken from the argument, so it names
        // whatever object the superclass stored, and the cast throws ClassCastException if that
        // object is not a CallableStatement.
        this.cs = (CallableStatement) ps;
    }

    public void copyCallableStatementInfo(KbCallableStatement from) {
        // Only the prepared-statement state is copied, and cs is left as it is.
        copyPreparedStatementInfo(from);
    }

    /**
     * toKBobject runs on the value the wrapped statement returns, so these two untyped getObject
     * calls can return a different type than cs would, while the Class-typed and Map-typed
     * overloads further down skip this conversion.
     */
    @Override public Object getObject(String parameterName) throws SQLException { return connection.toKBobject(cs.getObject(parameterName)); }
    /**
     * The index form of the same conversion, with parameter indexes starting at 1.
     */
    @Override public Object getObject(int parameterIndex) throws SQLException { return connection.toKBobject(cs.getObject(parameterIndex)); }
    /**
     * Name-based getters find the parameter by its declared name and index-based ones by its
     * position from 1, and both forms are forwarded the same way.
     */
    @Override public Array getArray(String parameterName) throws SQLException { return cs.getArray(parameterName); }
    @Override public Array getArray(int parameterIndex) throws SQLException { return cs.getArray(parameterIndex); }
    /**
     * BigDecimal getters return null for SQL NULL, unlike the primitive getters.
     */
    @Override public BigDecimal getBigDecimal(String parameterName) throws SQLException { return cs.getBigDecimal(parameterName); }
    @Override public BigDecimal getBigDecimal(int parameterIndex) throws SQLException { return cs.getBigDecimal(parameterIndex); }
    /**
     * Forwards the overload that takes a scale, which JDBC deprecates in favour of getBigDecimal
     * without one.
     */
    @Override public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException { return cs.getBigDecimal(parameterIndex, scale); }
    @Override public Blob getBlob(String parameterName) throws SQLException { return cs.getBlob(parameterName); }
    @Override public Blob getBlob(int parameterIndex) throws SQLException { return cs.getBlob(parameterIndex); }
    /**
     * Under JDBC, primitive getters such as this one return false or 0 for SQL NULL, so callers
     * check wasNull after reading.
     */
    @Override public boolean getBoolean(String parameterName) throws SQLException { return cs.getBoolean(parameterName); }
    @Override public boolean getBoolean(int parameterIndex) throws SQLException { return cs.getBoolean(parameterIndex); }
    @Override public byte getByte(String parameterName) throws SQLException { return cs.getByte(parameterName); }
    @Override public byte getByte(int parameterIndex) throws SQLException { return cs.getByte(parameterIndex); }
    @Override public byte[] getBytes(String parameterName) throws SQLException { return cs.getBytes(parameterName); }
    @Override public byte[] getBytes(int parameterIndex) throws SQLException { return cs.getBytes(parameterIndex); }
    @Override public Reader getCharacterStream(String parameterName) throws SQLException { return cs.getCharacterStream(parameterName); }
    @Override public Reader getCharacterStream(int parameterIndex) throws SQLException { return cs.getCharacterStream(parameterIndex); }
    /**
     * The Clob, Blob and NClob getters return the wrapped statement's LOB objects directly, with
     * no wrapper from this driver.
     */
    @Override public Clob getClob(String parameterName) throws SQLException { return cs.getClob(parameterName); }
    @Override public Clob getClob(int parameterIndex) throws SQLException { return cs.getClob(parameterIndex); }
    /**
     * Calendar overloads pass the calendar on, and JDBC uses it to build the value when the
     * database value carries no time zone.
     */
    @Override public Date getDate(String parameterName) throws SQLException { return cs.getDate(parameterName); }
    @Override public Date getDate(String parameterName, Calendar cal) throws SQLException { return cs.getDate(parameterName, cal); }
    @Override public Date getDate(int parameterIndex) throws SQLException { return cs.getDate(parameterIndex); }
    @Override public Date getDate(int parameterIndex, Calendar cal) throws SQLException { return cs.getDate(parameterIndex, cal); }
    @Override public double getDouble(String parameterName) throws SQLException { return cs.getDouble(parameterName); }
    @Override public double getDouble(int parameterIndex) throws SQLException { return cs.getDouble(parameterIndex); }
    @Override public float getFloat(String parameterName) throws SQLException { return cs.getFloat(parameterName); }
    @Override public float getFloat(int parameterIndex) throws SQLException { return cs.getFloat(parameterIndex); }
    @Override public int getInt(String parameterName) throws SQLException { return cs.getInt(parameterName); }
    @Override public int getInt(int parameterIndex) throws SQLException { return cs.getInt(parameterIndex); }
    @Override public long getLong(String parameterName) throws SQLException { return cs.getLong(parameterName); }
    @Override public long getLong(int parameterIndex) throws SQLException { return cs.getLong(parameterIndex); }
    /**
     * National-character getters are forwarded like the plain ones, with no conversion here.
     */
    @Override public Reader getNCharacterStream(String parameterName) throws SQLException { return cs.getNCharacterStream(parameterName); }
    @Override public Reader getNCharacterStream(int parameterIndex) throws SQLException { return cs.getNCharacterStream(parameterIndex); }
    @Override public NClob getNClob(String parameterName) throws SQLException { return cs.getNClob(parameterName); }
    @Override public NClob getNClob(int parameterIndex) throws SQLException { return cs.getNClob(parameterIndex); }
    @Override public String getNString(String parameterName) throws SQLException { return cs.getNString(parameterName); }
    @Override public String getNString(int parameterIndex) throws SQLException { return cs.getNString(parameterIndex); }
    /**
     * The typed getObject skips toKBobject, so with a Class argument the caller gets exactly the
     * type that the wrapped statement converts to.
     */
    @Override public <T> T getObject(String parameterName, Class<T> type) throws SQLException { return cs.getObject(parameterName, type); }
    @Override public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException { return cs.getObject(parameterIndex, type); }
    /**
     * The type-map overloads also bypass toKBobject and return the wrapped statement's mapping of
     * the value.
     */
    @Override public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException { return cs.getObject(parameterName, map); }
    @Override public Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException { return cs.getObject(parameterIndex, map); }
    @Override public Ref getRef(String parameterName) throws SQLException { return cs.getRef(parameterName); }
    @Override public Ref getRef(int parameterIndex) throws SQLException { return cs.getRef(parameterIndex); }
    /**
     * RowId and SQLXML values come straight from the wrapped statement and are not wrapped by this
     * class.
     */
    @Override public RowId getRowId(String parameterName) throws SQLException { return cs.getRowId(parameterName); }
    @Override public RowId getRowId(int parameterIndex) throws SQLException { return cs.getRowId(parameterIndex); }
    @Override public SQLXML getSQLXML(String parameterName) throws SQLException { return cs.getSQLXML(parameterName); }
    @Override public SQLXML getSQLXML(int parameterIndex) throws SQLException { return cs.getSQLXML(parameterIndex); }
    @Override public short getShort(String parameterName) throws SQLException { return cs.getShort(parameterName); }
    @Override public short getShort(int parameterIndex) throws SQLException { return cs.getShort(parameterIndex); }
    @Override public String getString(String parameterName) throws SQLException { return cs.getString(parameterName); }
    @Override public String getString(int parameterIndex) throws SQLException { return cs.getString(parameterIndex); }
    /**
     * Time and Timestamp getters follow the Date pattern: a plain form and a Calendar form, for
     * both names and indexes.
     */
    @Override public Time getTime(String parameterName) throws SQLException { return cs.getTime(parameterName); }
    @Override public Time getTime(String parameterName, Calendar cal) throws SQLException { return cs.getTime(parameterName, cal); }
    @Override public Time getTime(int parameterIndex) throws SQLException { return cs.getTime(parameterIndex); }
    @Override public Time getTime(int parameterIndex, Calendar cal) throws SQLException { return cs.getTime(parameterIndex, cal); }
    @Override public Timestamp getTimestamp(String parameterName) throws SQLException { return cs.getTimestamp(parameterName); }
    @Override public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException { return cs.getTimestamp(parameterName, cal); }
    @Override public Timestamp getTimestamp(int parameterIndex) throws SQLException { return cs.getTimestamp(parameterIndex); }
    @Override public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException { return cs.getTimestamp(parameterIndex, cal); }
    @Override public URL getURL(String parameterName) throws SQLException { return cs.getURL(parameterName); }
    @Override public URL getURL(int parameterIndex) throws SQLException { return cs.getURL(parameterIndex); }
    /**
     * Registration must come before execute for the getters above to read the value, and sqlType
     * takes java.sql.Types constants.
     */
    @Override public void registerOutParameter(String parameterName, int sqlType) throws SQLException { cs.registerOutParameter(parameterName, sqlType); }
    /**
     * The typeName overload names a user-defined or REF type that sqlType alone cannot identify.
     */
    @Override public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException { cs.registerOutParameter(parameterName, sqlType, typeName); }
    /**
     * The scale overload gives the number of digits after the decimal point, for NUMERIC or
     * DECIMAL out parameters.
     */
    @Override public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException { cs.registerOutParameter(parameterName, sqlType, scale); }
    @Override public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException { cs.registerOutParameter(parameterIndex, sqlType); }
    @Override public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException { cs.registerOutParameter(parameterIndex, sqlType, typeName); }
    @Override public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException { cs.registerOutParameter(parameterIndex, sqlType, scale); }
    /**
     * Stream setters come in no-length, int-length and long-length forms, and each is forwarded
     * with its arguments unchanged.
     */
    @Override public void setAsciiStream(String parameterName, InputStream x) throws SQLException { cs.setAsciiStream(parameterName, x); }
    @Override public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException { cs.setAsciiStream(parameterName, x, length); }
    @Override public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException { cs.setAsciiStream(parameterName, x, length); }
    /**
     * These are the name-based setters that CallableStatement adds, and the index-based setters of
     * the same names are inherited.
     */
    @Override public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException { cs.setBigDecimal(parameterName, x); }
    @Override public void setBinaryStream(String parameterName, InputStream x) throws SQLException { cs.setBinaryStream(parameterName, x); }
    @Override public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException { cs.setBinaryStream(parameterName, x, length); }
    @Override public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException { cs.setBinaryStream(parameterName, x, length); }
    /**
     * The Blob, Clob and NClob setters accept either a LOB object or a stream or reader, with or
     * without a length.
     */
    @Override public void setBlob(String parameterName, Blob x) throws SQLException { cs.setBlob(parameterName, x); }
    @Override public void setBlob(String parameterName, InputStream inputStream) throws SQLException { cs.setBlob(parameterName, inputStream); }
    @Override public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException { cs.setBlob(parameterName, inputStream, length); }
    @Override public void setBoolean(String parameterName, boolean x) throws SQLException { cs.setBoolean(parameterName, x); }
    @Override public void setByte(String parameterName, byte x) throws SQLException { cs.setByte(parameterName, x); }
    @Override public void setBytes(String parameterName, byte[] x) throws SQLException { cs.setBytes(parameterName, x); }
    @Override public void setCharacterStream(String parameterName, Reader reader) throws SQLException { cs.setCharacterStream(parameterName, reader); }
    @Override public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException { cs.setCharacterStream(parameterName, reader, length); }
    @Override public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException { cs.setCharacterStream(parameterName, reader, length); }
    @Override public void setClob(String parameterName, Clob x) throws SQLException { cs.setClob(parameterName, x); }
    @Override public void setClob(String parameterName, Reader reader) throws SQLException { cs.setClob(parameterName, reader); }
    @Override public void setClob(String parameterName, Reader reader, long length) throws SQLException { cs.setClob(parameterName, reader, length); }
    @Override public void setDate(String parameterName, Date x) throws SQLException { cs.setDate(parameterName, x); }
    /**
     * The calendar is handed to the wrapped statement for converting the value's time zone.
     */
    @Override public void setDate(String parameterName, Date x, Calendar cal) throws SQLException { cs.setDate(parameterName, x, cal); }
    @Override public void setDouble(String parameterName, double x) throws SQLException { cs.setDouble(parameterName, x); }
    @Override public void setFloat(String parameterName, float x) throws SQLException { cs.setFloat(parameterName, x); }
    /**
     * Primitive setters cannot express NULL, so setNull with the parameter's SQL type is used for
     * that.
     */
    @Override public void setInt(String parameterName, int x) throws SQLException { cs.setInt(parameterName, x); }
    @Override public void setLong(String parameterName, long x) throws SQLException { cs.setLong(parameterName, x); }
    @Override public void setNCharacterStream(String parameterName, Reader value) throws SQLException { cs.setNCharacterStream(parameterName, value); }
    @Override public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException { cs.setNCharacterStream(parameterName, value, length); }
    @Override public void setNClob(String parameterName, NClob value) throws SQLException { cs.setNClob(parameterName, value); }
    @Override public void setNClob(String parameterName, Reader reader) throws SQLException { cs.setNClob(parameterName, reader); }
    @Override public void setNClob(String parameterName, Reader reader, long length) throws SQLException { cs.setNClob(parameterName, reader, length); }
    /**
     * setNString and setNCharacterStream pass national-character data on as given, with no
     * encoding step in this class.
     */
    @Override public void setNString(String parameterName, String value) throws SQLException { cs.setNString(parameterName, value); }
    /**
     * setNull needs the SQL type even though no value is sent, and the typeName overload is for
     * user-defined and REF types.
     */
    @Override public void setNull(String parameterName, int sqlType) throws SQLException { cs.setNull(parameterName, sqlType); }
    @Override public void setNull(String parameterName, int sqlType, String typeName) throws SQLException { cs.setNull(parameterName, sqlType, typeName); }
    /**
     * Unlike getObject, setObject passes the value on unconverted, because no toKBobject step runs
     * on input.
     */
    @Override public void setObject(String parameterName, Object x) throws SQLException { cs.setObject(parameterName, x); }
    @Override public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException { cs.setObject(parameterName, x, targetSqlType); }
    /**
     * The scale applies to DECIMAL and NUMERIC targets, and for a stream or reader it is the
     * length of the data.
     */
    @Override public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException { cs.setObject(parameterName, x, targetSqlType, scale); }
    @Override public void setRowId(String parameterName, RowId x) throws SQLException { cs.setRowId(parameterName, x); }
    @Override public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException { cs.setSQLXML(parameterName, xmlObject); }
    @Override public void setShort(String parameterName, short x) throws SQLException { cs.setShort(parameterName, x); }
    @Override public void setString(String parameterName, String x) throws SQLException { cs.setString(parameterName, x); }
    @Override public void setTime(String parameterName, Time x) throws SQLException { cs.setTime(parameterName, x); }
    @Override public void setTime(String parameterName, Time x, Calendar cal) throws SQLException { cs.setTime(parameterName, x, cal); }
    @Override public void setTimestamp(String parameterName, Timestamp x) throws SQLException { cs.setTimestamp(parameterName, x); }
    @Override public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException { cs.setTimestamp(parameterName, x, cal); }
    @Override public void setURL(String parameterName, URL x) throws SQLException { cs.setURL(parameterName, x); }
    /**
     * Reports whether the last out parameter read from cs was SQL NULL, and reads through the
     * getObject overloads count too, because they call cs before converting.
     */
    @Override public boolean wasNull() throws SQLException { return cs.wasNull(); }
}
