/*
 * Wraps a pgjdbc result set and passes almost every call straight to it. LOB reads, the
 * one-argument getObject forms, metadata, unwrapping and the statement link are handled here
 * instead. getBlob, getClob and getNClob first check the column's type name. An oid column yields
 * the driver's own LOB wrapped in an EsBlob, EsClob or EsNClob, while any other column is read
 * whole as bytes or a string and wrapped together with this result set and the column index.
 * insertLob takes such a LOB back and writes its full content into that column of whichever row is
 * current, then calls updateRow, but only on an updatable result set. getTupleCount reads the
 * driver's private row list by reflection.
 */
package com.prinenia.jdbc;

import org.postgresql.jdbc.PgResultSet;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * A result set of a Kb statement: wraps pgjdbc's; its LOBs are EsBlob/EsClob/EsNClob over the column's value.
 */
public class KbResultSet implements ResultSet {
    /**
     * The statement returned by getStatement; its connection supplies the encoding for text LOBs
     * and the conversion applied by the one-argument getObject forms.
     */
    final KbStatement statement;
    /**
     * The driver's result set that every call is forwarded to. It also holds the cursor position,
     * so the row insertLob writes into is whatever row this was last moved to.
     */
    final ResultSet rs;

    /**
     * Package-private, so only code in this package creates instances; neither argument is
     * checked, and a null rs makes the first forwarded call throw NullPointerException.
     */
    KbResultSet(KbStatement statement, ResultSet rs) {
        this.statement = statement;
        this.rs = rs;
    }

    /**
     * A field pgjdbc keeps to itself.
     */
    static Object pgField(Class<?> owner, Object target, String name) throws SQLException {
        // getDeclaredField looks only on owner itself, so a field inherited from a superclass is
        // not found; setAccessible lifts the private check before the read.
        try {
            java.lang.reflect.Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            // A missing field or refused access becomes an SQLException with the reflective error
            // as its cause. An unchecked exception from setAccessible is not a
            // ReflectiveOperationException and passes through uncaught.
            throw new SQLException(e);
        }
    }

    /**
     * The number of rows the result set holds.
     */
    public int getTupleCount() throws SQLException {
        // unwrap reaches the PgResultSet behind rs, because the field must be read from that exact
        // object; if rs is not backed by one, unwrap throws before any reflection runs. The list's
        // elements are never touched, only counted.
        List<?> rows = (List<?>) pgField(PgResultSet.class, rs.unwrap(PgResultSet.class), "rows");
        // A null list counts as zero rows; a list of 25 entries returns 25 wherever the cursor is.
        return rows == null ? 0 : rows.size();
    }

    /**
     * Writes a changed blob into its column of the current row, when the result set is updatable.
     */
    public void insertLob(EsBlob blob) throws SQLException {
        // On a read-only result set this returns without writing and without an error, so the
        // changed LOB is not saved.
        if (rs.getConcurrency() == CONCUR_UPDATABLE) {
            // JDBC LOB positions start at 1, so getBytes(1, length) takes the whole blob: a
            // 10-byte blob gives getBytes(1, 10) and all ten bytes. The length is narrowed to int.
            // The column comes from the blob but the row is rs's current row, so the cursor must
            // still be on the row the blob was read from.
            rs.updateBytes(blob.getColumnIndex(), blob.getBytes(1L, (int) blob.length()));
            // updateRow sends the pending column value to the database at once. Under JDBC,
            // without it the updateBytes value would sit in the row buffer and be dropped when the
            // cursor moves.
            rs.updateRow();
        }
    }

    /**
     * Writes a changed clob into its column of the current row, when the result set is updatable.
     */
    public void insertLob(EsClob clob) throws SQLException {
        // Same rule as the blob form: nothing is written unless the result set is updatable.
        if (rs.getConcurrency() == CONCUR_UPDATABLE) {
            // getSubString(1, length) returns every character from the first: a 5-character clob
            // gives getSubString(1, 5). The text goes in with updateString on the clob's column of
            // the current row.
            rs.updateString(clob.getColumnIndex(), clob.getSubString(1L, (int) clob.length()));
            rs.updateRow();
        }
    }

    /**
     * Read again on every call and passed to each EsClob and EsNClob built here, for both the
     * large-object and the plain-text paths.
     */
    private String encoding() throws SQLException {
        return statement.connection.pg.getEncoding().name();
    }

    /**
     * Decided by the column's type name alone, compared exactly with "oid". Every other type name,
     * such as bytea or text, takes the plain-value path in the LOB getters. Metadata is fetched
     * again on each call.
     */
    private boolean isLargeObject(int columnIndex) throws SQLException {
        return "oid".equals(rs.getMetaData().getColumnTypeName(columnIndex));
    }

    @Override
    public Blob getBlob(int columnIndex) throws SQLException {
        // For an oid column the driver's own Blob is wrapped; a SQL NULL gives null rather than an
        // empty EsBlob.
        if (isLargeObject(columnIndex)) {
            Blob blob = rs.getBlob(columnIndex);
            return blob == null ? null : new EsBlob(blob);
        }
        // Only this path passes this result set and the column index to the EsBlob; insertLob
        // later reads that index back through getColumnIndex.
        byte[] bytes = rs.getBytes(columnIndex);
        // A NULL value returns null, while an empty byte array still yields an EsBlob of length 0.
        return bytes == null ? null : new EsBlob(bytes, this, columnIndex);
    }

    @Override
    public Clob getClob(int columnIndex) throws SQLException {
        // Same split as getBlob, and both branches also pass the connection's encoding name.
        if (isLargeObject(columnIndex)) {
            Clob clob = rs.getClob(columnIndex);
            return clob == null ? null : new EsClob(clob, encoding());
        }
        // The string is copied into a char array for the EsClob; a NULL column returns null before
        // encoding() is ever called.
        String text = rs.getString(columnIndex);
        return text == null ? null : new EsClob(text.toCharArray(), this, columnIndex, encoding());
    }

    @Override
    public NClob getNClob(int columnIndex) throws SQLException {
        // Identical to getClob except that an EsNClob is built, so an oid column is still read
        // with the driver's getClob, not getNClob.
        if (isLargeObject(columnIndex)) {
            Clob clob = rs.getClob(columnIndex);
            return clob == null ? null : new EsNClob(clob, encoding());
        }
        String text = rs.getString(columnIndex);
        return text == null ? null : new EsNClob(text.toCharArray(), this, columnIndex, encoding());
    }

    /**
     * Label forms resolve the label to an index with findColumn first, so they get the same oid
     * check and wrapping as the index forms; an unknown label fails inside findColumn.
     */
    @Override public Blob getBlob(String columnLabel) throws SQLException { return getBlob(findColumn(columnLabel)); }
    @Override public Clob getClob(String columnLabel) throws SQLException { return getClob(findColumn(columnLabel)); }
    @Override public NClob getNClob(String columnLabel) throws SQLException { return getNClob(findColumn(columnLabel)); }
    /**
     * Only these two getObject forms pass the driver's value through toKBobject; the forms taking
     * a Class or a type map return the driver's object unchanged.
     */
    @Override public Object getObject(int columnIndex) throws SQLException { return statement.connection.toKBobject(rs.getObject(columnIndex)); }
    @Override public Object getObject(String columnLabel) throws SQLException { return statement.connection.toKBobject(rs.getObject(columnLabel)); }
    /**
     * A new KbResultSetMetaData is built on every call, around fresh driver metadata and this
     * statement's connection.
     */
    @Override public ResultSetMetaData getMetaData() throws SQLException { return new KbResultSetMetaData(statement.connection, rs.getMetaData()); }
    /**
     * Returns the Kb statement, not the driver's, so moving from a result set back to its
     * statement stays within the wrappers.
     */
    @Override public Statement getStatement() { return statement; }
    /**
     * The wrapper answers first: unwrap(ResultSet.class) or unwrap(KbResultSet.class) returns this
     * object, while unwrap(PgResultSet.class) falls through to the driver, as getTupleCount does
     * directly on rs.
     */
    @Override public <T> T unwrap(Class<T> iface) throws SQLException { return iface.isInstance(this) ? iface.cast(this) : rs.unwrap(iface); }
    /**
     * True for any type this object is, otherwise whatever the driver reports, in the same order
     * unwrap uses.
     */
    @Override public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this) || rs.isWrapperFor(iface); }
    /**
     * Cursor moves from here on go straight to the driver and change the row that insertLob and
     * the column getters act on.
     */
    @Override public boolean absolute(int row) throws SQLException { return rs.absolute(row); }
    @Override public void afterLast() throws SQLException { rs.afterLast(); }
    @Override public void beforeFirst() throws SQLException { rs.beforeFirst(); }
    @Override public void cancelRowUpdates() throws SQLException { rs.cancelRowUpdates(); }
    @Override public void clearWarnings() throws SQLException { rs.clearWarnings(); }
    /**
     * Closes only the driver's result set; the statement field is not touched.
     */
    @Override public void close() throws SQLException { rs.close(); }
    @Override public void deleteRow() throws SQLException { rs.deleteRow(); }
    /**
     * The driver resolves labels by its own matching rules, and the label-based LOB getters above
     * depend on this.
     */
    @Override public int findColumn(String columnLabel) throws SQLException { return rs.findColumn(columnLabel); }
    @Override public boolean first() throws SQLException { return rs.first(); }
    @Override public Array getArray(String columnLabel) throws SQLException { return rs.getArray(columnLabel); }
    @Override public Array getArray(int columnIndex) throws SQLException { return rs.getArray(columnIndex); }
    @Override public InputStream getAsciiStream(String columnLabel) throws SQLException { return rs.getAsciiStream(columnLabel); }
    @Override public InputStream getAsciiStream(int columnIndex) throws SQLException { return rs.getAsciiStream(columnIndex); }
    @Override public BigDecimal getBigDecimal(String columnLabel) throws SQLException { return rs.getBigDecimal(columnLabel); }
    @Override public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException { return rs.getBigDecimal(columnLabel, scale); }
    @Override public BigDecimal getBigDecimal(int columnIndex) throws SQLException { return rs.getBigDecimal(columnIndex); }
    @Override public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException { return rs.getBigDecimal(columnIndex, scale); }
    @Override public InputStream getBinaryStream(String columnLabel) throws SQLException { return rs.getBinaryStream(columnLabel); }
    @Override public InputStream getBinaryStream(int columnIndex) throws SQLException { return rs.getBinaryStream(columnIndex); }
    @Override public boolean getBoolean(String columnLabel) throws SQLException { return rs.getBoolean(columnLabel); }
    @Override public boolean getBoolean(int columnIndex) throws SQLException { return rs.getBoolean(columnIndex); }
    @Override public byte getByte(String columnLabel) throws SQLException { return rs.getByte(columnLabel); }
    @Override public byte getByte(int columnIndex) throws SQLException { return rs.getByte(columnIndex); }
    @Override public byte[] getBytes(String columnLabel) throws SQLException { return rs.getBytes(columnLabel); }
    /**
     * A raw driver read, without the oid check or EsBlob wrapping that getBlob applies.
     */
    @Override public byte[] getBytes(int columnIndex) throws SQLException { return rs.getBytes(columnIndex); }
    @Override public Reader getCharacterStream(String columnLabel) throws SQLException { return rs.getCharacterStream(columnLabel); }
    @Override public Reader getCharacterStream(int columnIndex) throws SQLException { return rs.getCharacterStream(columnIndex); }
    /**
     * insertLob compares this same driver value with CONCUR_UPDATABLE before writing.
     */
    @Override public int getConcurrency() throws SQLException { return rs.getConcurrency(); }
    @Override public String getCursorName() throws SQLException { return rs.getCursorName(); }
    @Override public Date getDate(String columnLabel) throws SQLException { return rs.getDate(columnLabel); }
    @Override public Date getDate(String columnLabel, Calendar cal) throws SQLException { return rs.getDate(columnLabel, cal); }
    @Override public Date getDate(int columnIndex) throws SQLException { return rs.getDate(columnIndex); }
    @Override public Date getDate(int columnIndex, Calendar cal) throws SQLException { return rs.getDate(columnIndex, cal); }
    @Override public double getDouble(String columnLabel) throws SQLException { return rs.getDouble(columnLabel); }
    @Override public double getDouble(int columnIndex) throws SQLException { return rs.getDouble(columnIndex); }
    @Override public int getFetchDirection() throws SQLException { return rs.getFetchDirection(); }
    @Override public int getFetchSize() throws SQLException { return rs.getFetchSize(); }
    @Override public float getFloat(String columnLabel) throws SQLException { return rs.getFloat(columnLabel); }
    @Override public float getFloat(int columnIndex) throws SQLException { return rs.getFloat(columnIndex); }
    @Override public int getHoldability() throws SQLException { return rs.getHoldability(); }
    @Override public int getInt(String columnLabel) throws SQLException { return rs.getInt(columnLabel); }
    @Override public int getInt(int columnIndex) throws SQLException { return rs.getInt(columnIndex); }
    @Override public long getLong(String columnLabel) throws SQLException { return rs.getLong(columnLabel); }
    @Override public long getLong(int columnIndex) throws SQLException { return rs.getLong(columnIndex); }
    @Override public Reader getNCharacterStream(String columnLabel) throws SQLException { return rs.getNCharacterStream(columnLabel); }
    @Override public Reader getNCharacterStream(int columnIndex) throws SQLException { return rs.getNCharacterStream(columnIndex); }
    @Override public String getNString(String columnLabel) throws SQLException { return rs.getNString(columnLabel); }
    @Override public String getNString(int columnIndex) throws SQLException { return rs.getNString(columnIndex); }
    @Override public <T> T getObject(String columnLabel, Class<T> type) throws SQLException { return rs.getObject(columnLabel, type); }
    @Override public <T> T getObject(int columnIndex, Class<T> type) throws SQLException { return rs.getObject(columnIndex, type); }
    @Override public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException { return rs.getObject(columnLabel, map); }
    @Override public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException { return rs.getObject(columnIndex, map); }
    @Override public Ref getRef(String columnLabel) throws SQLException { return rs.getRef(columnLabel); }
    @Override public Ref getRef(int columnIndex) throws SQLException { return rs.getRef(columnIndex); }
    @Override public int getRow() throws SQLException { return rs.getRow(); }
    @Override public RowId getRowId(String columnLabel) throws SQLException { return rs.getRowId(columnLabel); }
    @Override public RowId getRowId(int columnIndex) throws SQLException { return rs.getRowId(columnIndex); }
    @Override public SQLXML getSQLXML(String columnLabel) throws SQLException { return rs.getSQLXML(columnLabel); }
    @Override public SQLXML getSQLXML(int columnIndex) throws SQLException { return rs.getSQLXML(columnIndex); }
    @Override public short getShort(String columnLabel) throws SQLException { return rs.getShort(columnLabel); }
    @Override public short getShort(int columnIndex) throws SQLException { return rs.getShort(columnIndex); }
    @Override public String getString(String columnLabel) throws SQLException { return rs.getString(columnLabel); }
    /**
     * A plain driver string; getClob on a non-oid column reads the same value through rs.getString
     * before wrapping it.
     */
    @Override public String getString(int columnIndex) throws SQLException { return rs.getString(columnIndex); }
    @Override public Time getTime(String columnLabel) throws SQLException { return rs.getTime(columnLabel); }
    @Override public Time getTime(String columnLabel, Calendar cal) throws SQLException { return rs.getTime(columnLabel, cal); }
    @Override public Time getTime(int columnIndex) throws SQLException { return rs.getTime(columnIndex); }
    @Override public Time getTime(int columnIndex, Calendar cal) throws SQLException { return rs.getTime(columnIndex, cal); }
    @Override public Timestamp getTimestamp(String columnLabel) throws SQLException { return rs.getTimestamp(columnLabel); }
    @Override public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException { return rs.getTimestamp(columnLabel, cal); }
    @Override public Timestamp getTimestamp(int columnIndex) throws SQLException { return rs.getTimestamp(columnIndex); }
    @Override public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException { return rs.getTimestamp(columnIndex, cal); }
    /**
     * For TYPE_FORWARD_ONLY, JDBC has the driver reject absolute, previous and the other scroll
     * calls forwarded here.
     */
    @Override public int getType() throws SQLException { return rs.getType(); }
    @Override public URL getURL(String columnLabel) throws SQLException { return rs.getURL(columnLabel); }
    @Override public URL getURL(int columnIndex) throws SQLException { return rs.getURL(columnIndex); }
    @Override public InputStream getUnicodeStream(String columnLabel) throws SQLException { return rs.getUnicodeStream(columnLabel); }
    @Override public InputStream getUnicodeStream(int columnIndex) throws SQLException { return rs.getUnicodeStream(columnIndex); }
    @Override public SQLWarning getWarnings() throws SQLException { return rs.getWarnings(); }
    @Override public void insertRow() throws SQLException { rs.insertRow(); }
    @Override public boolean isAfterLast() throws SQLException { return rs.isAfterLast(); }
    @Override public boolean isBeforeFirst() throws SQLException { return rs.isBeforeFirst(); }
    @Override public boolean isClosed() throws SQLException { return rs.isClosed(); }
    @Override public boolean isFirst() throws SQLException { return rs.isFirst(); }
    @Override public boolean isLast() throws SQLException { return rs.isLast(); }
    @Override public boolean last() throws SQLException { return rs.last(); }
    @Override public void moveToCurrentRow() throws SQLException { rs.moveToCurrentRow(); }
    /**
     * While the cursor is on the insert row, JDBC makes updateRow throw, so insertLob fails there
     * until moveToCurrentRow returns to the row in use before.
     */
    @Override public void moveToInsertRow() throws SQLException { rs.moveToInsertRow(); }
    /**
     * Moving to another row after taking a non-oid LOB means a later insertLob writes into the new
     * row, since insertLob takes only the column from the LOB and the row from the cursor.
     */
    @Override public boolean next() throws SQLException { return rs.next(); }
    @Override public boolean previous() throws SQLException { return rs.previous(); }
    @Override public void refreshRow() throws SQLException { rs.refreshRow(); }
    @Override public boolean relative(int rows) throws SQLException { return rs.relative(rows); }
    @Override public boolean rowDeleted() throws SQLException { return rs.rowDeleted(); }
    @Override public boolean rowInserted() throws SQLException { return rs.rowInserted(); }
    @Override public boolean rowUpdated() throws SQLException { return rs.rowUpdated(); }
    @Override public void setFetchDirection(int direction) throws SQLException { rs.setFetchDirection(direction); }
    @Override public void setFetchSize(int rows) throws SQLException { rs.setFetchSize(rows); }
    @Override public void updateArray(String columnLabel, Array x) throws SQLException { rs.updateArray(columnLabel, x); }
    @Override public void updateArray(int columnIndex, Array x) throws SQLException { rs.updateArray(columnIndex, x); }
    @Override public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException { rs.updateAsciiStream(columnLabel, x); }
    @Override public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException { rs.updateAsciiStream(columnLabel, x, length); }
    @Override public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException { rs.updateAsciiStream(columnLabel, x, length); }
    @Override public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException { rs.updateAsciiStream(columnIndex, x); }
    @Override public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException { rs.updateAsciiStream(columnIndex, x, length); }
    @Override public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException { rs.updateAsciiStream(columnIndex, x, length); }
    @Override public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException { rs.updateBigDecimal(columnLabel, x); }
    @Override public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException { rs.updateBigDecimal(columnIndex, x); }
    @Override public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException { rs.updateBinaryStream(columnLabel, x); }
    @Override public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException { rs.updateBinaryStream(columnLabel, x, length); }
    @Override public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException { rs.updateBinaryStream(columnLabel, x, length); }
    @Override public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException { rs.updateBinaryStream(columnIndex, x); }
    @Override public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException { rs.updateBinaryStream(columnIndex, x, length); }
    @Override public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException { rs.updateBinaryStream(columnIndex, x, length); }
    /**
     * The LOB update forms pass their argument straight to the driver and, unlike insertLob, leave
     * the change pending until updateRow is called.
     */
    @Override public void updateBlob(String columnLabel, Blob x) throws SQLException { rs.updateBlob(columnLabel, x); }
    @Override public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException { rs.updateBlob(columnLabel, inputStream); }
    @Override public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException { rs.updateBlob(columnLabel, inputStream, length); }
    @Override public void updateBlob(int columnIndex, Blob x) throws SQLException { rs.updateBlob(columnIndex, x); }
    @Override public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException { rs.updateBlob(columnIndex, inputStream); }
    @Override public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException { rs.updateBlob(columnIndex, inputStream, length); }
    @Override public void updateBoolean(String columnLabel, boolean x) throws SQLException { rs.updateBoolean(columnLabel, x); }
    @Override public void updateBoolean(int columnIndex, boolean x) throws SQLException { rs.updateBoolean(columnIndex, x); }
    @Override public void updateByte(String columnLabel, byte x) throws SQLException { rs.updateByte(columnLabel, x); }
    @Override public void updateByte(int columnIndex, byte x) throws SQLException { rs.updateByte(columnIndex, x); }
    @Override public void updateBytes(String columnLabel, byte[] x) throws SQLException { rs.updateBytes(columnLabel, x); }
    /**
     * The same driver call insertLob uses for blobs; a value set here stays pending until
     * updateRow.
     */
    @Override public void updateBytes(int columnIndex, byte[] x) throws SQLException { rs.updateBytes(columnIndex, x); }
    @Override public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException { rs.updateCharacterStream(columnLabel, reader); }
    @Override public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException { rs.updateCharacterStream(columnLabel, reader, length); }
    @Override public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException { rs.updateCharacterStream(columnLabel, reader, length); }
    @Override public void updateCharacterStream(int columnIndex, Reader x) throws SQLException { rs.updateCharacterStream(columnIndex, x); }
    @Override public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException { rs.updateCharacterStream(columnIndex, x, length); }
    @Override public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException { rs.updateCharacterStream(columnIndex, x, length); }
    @Override public void updateClob(String columnLabel, Clob x) throws SQLException { rs.updateClob(columnLabel, x); }
    @Override public void updateClob(String columnLabel, Reader reader) throws SQLException { rs.updateClob(columnLabel, reader); }
    @Override public void updateClob(String columnLabel, Reader reader, long length) throws SQLException { rs.updateClob(columnLabel, reader, length); }
    @Override public void updateClob(int columnIndex, Clob x) throws SQLException { rs.updateClob(columnIndex, x); }
    @Override public void updateClob(int columnIndex, Reader reader) throws SQLException { rs.updateClob(columnIndex, reader); }
    @Override public void updateClob(int columnIndex, Reader reader, long length) throws SQLException { rs.updateClob(columnIndex, reader, length); }
    @Override public void updateDate(String columnLabel, Date x) throws SQLException { rs.updateDate(columnLabel, x); }
    @Override public void updateDate(int columnIndex, Date x) throws SQLException { rs.updateDate(columnIndex, x); }
    @Override public void updateDouble(String columnLabel, double x) throws SQLException { rs.updateDouble(columnLabel, x); }
    @Override public void updateDouble(int columnIndex, double x) throws SQLException { rs.updateDouble(columnIndex, x); }
    @Override public void updateFloat(String columnLabel, float x) throws SQLException { rs.updateFloat(columnLabel, x); }
    @Override public void updateFloat(int columnIndex, float x) throws SQLException { rs.updateFloat(columnIndex, x); }
    @Override public void updateInt(String columnLabel, int x) throws SQLException { rs.updateInt(columnLabel, x); }
    @Override public void updateInt(int columnIndex, int x) throws SQLException { rs.updateInt(columnIndex, x); }
    @Override public void updateLong(String columnLabel, long x) throws SQLException { rs.updateLong(columnLabel, x); }
    @Override public void updateLong(int columnIndex, long x) throws SQLException { rs.updateLong(columnIndex, x); }
    @Override public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException { rs.updateNCharacterStream(columnLabel, reader); }
    @Override public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException { rs.updateNCharacterStream(columnLabel, reader, length); }
    @Override public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException { rs.updateNCharacterStream(columnIndex, x); }
    @Override public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException { rs.updateNCharacterStream(columnIndex, x, length); }
    @Override public void updateNClob(String columnLabel, NClob nClob) throws SQLException { rs.updateNClob(columnLabel, nClob); }
    @Override public void updateNClob(String columnLabel, Reader reader) throws SQLException { rs.updateNClob(columnLabel, reader); }
    @Override public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException { rs.updateNClob(columnLabel, reader, length); }
    @Override public void updateNClob(int columnIndex, NClob nClob) throws SQLException { rs.updateNClob(columnIndex, nClob); }
    @Override public void updateNClob(int columnIndex, Reader reader) throws SQLException { rs.updateNClob(columnIndex, reader); }
    @Override public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException { rs.updateNClob(columnIndex, reader, length); }
    @Override public void updateNString(String columnLabel, String nString) throws SQLException { rs.updateNString(columnLabel, nString); }
    @Override public void updateNString(int columnIndex, String nString) throws SQLException { rs.updateNString(columnIndex, nString); }
    @Override public void updateNull(String columnLabel) throws SQLException { rs.updateNull(columnLabel); }
    @Override public void updateNull(int columnIndex) throws SQLException { rs.updateNull(columnIndex); }
    @Override public void updateObject(String columnLabel, Object x) throws SQLException { rs.updateObject(columnLabel, x); }
    @Override public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException { rs.updateObject(columnLabel, x, scaleOrLength); }
    @Override public void updateObject(int columnIndex, Object x) throws SQLException { rs.updateObject(columnIndex, x); }
    @Override public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException { rs.updateObject(columnIndex, x, scaleOrLength); }
    @Override public void updateRef(String columnLabel, Ref x) throws SQLException { rs.updateRef(columnLabel, x); }
    @Override public void updateRef(int columnIndex, Ref x) throws SQLException { rs.updateRef(columnIndex, x); }
    /**
     * Flushes pending column updates. insertLob calls updateRow on rs right after each LOB write,
     * which also sends any other updates already made on that row.
     */
    @Override public void updateRow() throws SQLException { rs.updateRow(); }
    @Override public void updateRowId(String columnLabel, RowId x) throws SQLException { rs.updateRowId(columnLabel, x); }
    @Override public void updateRowId(int columnIndex, RowId x) throws SQLException { rs.updateRowId(columnIndex, x); }
    @Override public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException { rs.updateSQLXML(columnLabel, xmlObject); }
    @Override public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException { rs.updateSQLXML(columnIndex, xmlObject); }
    @Override public void updateShort(String columnLabel, short x) throws SQLException { rs.updateShort(columnLabel, x); }
    @Override public void updateShort(int columnIndex, short x) throws SQLException { rs.updateShort(columnIndex, x); }
    @Override public void updateString(String columnLabel, String x) throws SQLException { rs.updateString(columnLabel, x); }
    /**
     * The driver call insertLob uses for clobs, with the whole clob text passed as one string.
     */
    @Override public void updateString(int columnIndex, String x) throws SQLException { rs.updateString(columnIndex, x); }
    @Override public void updateTime(String columnLabel, Time x) throws SQLException { rs.updateTime(columnLabel, x); }
    @Override public void updateTime(int columnIndex, Time x) throws SQLException { rs.updateTime(columnIndex, x); }
    @Override public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException { rs.updateTimestamp(columnLabel, x); }
    @Override public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException { rs.updateTimestamp(columnIndex, x); }
    /**
     * Reports on the driver's last column read. After a LOB getter that read is the getBlob,
     * getClob, getBytes or getString call on rs, so a NULL LOB column gives true here.
     */
    @Override public boolean wasNull() throws SQLException { return rs.wasNull(); }
}
