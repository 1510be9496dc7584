/*
 * Wraps a PostgreSQL JDBC result set metadata object so that the driver's result sets answer
 * through both ResultSetMetaData and KBResultSetMetaData. Most calls pass straight to the wrapped
 * md. Precision, scale and display size instead take the column's Field (type OID and type
 * modifier) out of PgResultSetMetaData and ask the connection's type info, so these three need
 * both the connection and an md that unwraps to PgResultSetMetaData. unwrap and isWrapperFor check
 * this object first and turn to md only after that.
 */
package com.prinenia.jdbc;

import com.prinenia.KBResultSetMetaData;
import org.postgresql.PGResultSetMetaData;
import org.postgresql.core.Field;
import org.postgresql.jdbc.PgResultSetMetaData;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Metadata of a KbResultSet: wraps pgjdbc's; precision, scale and display size come from the connection's type info.
 */
public class KbResultSetMetaData implements ResultSetMetaData, KBResultSetMetaData {
    /**
     * Supplies getTypeInfo() to getPrecision, getScale and getColumnDisplaySize; no other method
     * reads it.
     */
    private final KbConnection connection;
    /**
     * The wrapped metadata; each call not answered from the type info is answered by it or by what
     * it unwraps to.
     */
    private final ResultSetMetaData md;

    /**
     * Package-private, so only code in com.prinenia.jdbc builds these; neither argument is checked
     * here.
     */
    KbResultSetMetaData(KbConnection connection, ResultSetMetaData md) {
        this.connection = connection;
        this.md = md;
    }

    /**
     * Takes the array that KbResultSet.pgField returns for the name "fields" on the unwrapped
     * PgResultSetMetaData, then indexes it with the 1-based JDBC column, so column 1 is entry 0; a
     * column below 1 throws ArrayIndexOutOfBoundsException rather than SQLException.
     */
    private Field field(int column) throws SQLException {
        return ((Field[]) KbResultSet.pgField(PgResultSetMetaData.class, md.unwrap(PgResultSetMetaData.class), "fields"))[column - 1];
    }

    /**
     * Passes both the type OID and the type modifier, because PostgreSQL keeps a declared length
     * or a precision and scale, such as those of numeric(10,2), in the modifier rather than in the
     * OID.
     */
    @Override public int getPrecision(int column) throws SQLException { Field f = field(column); return connection.getTypeInfo().getPrecision(f.getOID(), f.getMod()); }
    /**
     * The same Field lookup as getPrecision, asking the type info for the scale instead.
     */
    @Override public int getScale(int column) throws SQLException { Field f = field(column); return connection.getTypeInfo().getScale(f.getOID(), f.getMod()); }
    @Override public int getColumnDisplaySize(int column) throws SQLException { Field f = field(column); return connection.getTypeInfo().getDisplaySize(f.getOID(), f.getMod()); }
    /**
     * Plain ResultSetMetaData has no base names, so md is unwrapped to pgjdbc's
     * PGResultSetMetaData on every call; these four methods are the KBResultSetMetaData part.
     */
    @Override public String getBaseColumnName(int column) throws SQLException { return md.unwrap(PGResultSetMetaData.class).getBaseColumnName(column); }
    @Override public String getBaseTableName(int column) throws SQLException { return md.unwrap(PGResultSetMetaData.class).getBaseTableName(column); }
    @Override public String getBaseSchemaName(int column) throws SQLException { return md.unwrap(PGResultSetMetaData.class).getBaseSchemaName(column); }
    @Override public int getFormat(int column) throws SQLException { return md.unwrap(PGResultSetMetaData.class).getFormat(column); }
    /**
     * Always false, without consulting md or checking the column number, so even a column out of
     * range gives false.
     */
    @Override public boolean isColumnInvisible(int column) { return false; }
    /**
     * Returns this object when it already fits iface, such as KBResultSetMetaData, and otherwise
     * defers to md, so callers can still reach pgjdbc's own metadata types through the wrapper.
     */
    @Override public <T> T unwrap(Class<T> iface) throws SQLException { return iface.isInstance(this) ? iface.cast(this) : md.unwrap(iface); }
    @Override public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this) || md.isWrapperFor(iface); }
    /**
     * The methods from here on pass the column number, and any SQLException, straight through to
     * md.
     */
    @Override public String getCatalogName(int column) throws SQLException { return md.getCatalogName(column); }
    @Override public String getColumnClassName(int column) throws SQLException { return md.getColumnClassName(column); }
    @Override public int getColumnCount() throws SQLException { return md.getColumnCount(); }
    @Override public String getColumnLabel(int column) throws SQLException { return md.getColumnLabel(column); }
    @Override public String getColumnName(int column) throws SQLException { return md.getColumnName(column); }
    @Override public int getColumnType(int column) throws SQLException { return md.getColumnType(column); }
    @Override public String getColumnTypeName(int column) throws SQLException { return md.getColumnTypeName(column); }
    @Override public String getSchemaName(int column) throws SQLException { return md.getSchemaName(column); }
    @Override public String getTableName(int column) throws SQLException { return md.getTableName(column); }
    @Override public boolean isAutoIncrement(int column) throws SQLException { return md.isAutoIncrement(column); }
    @Override public boolean isCaseSensitive(int column) throws SQLException { return md.isCaseSensitive(column); }
    @Override public boolean isCurrency(int column) throws SQLException { return md.isCurrency(column); }
    @Override public boolean isDefinitelyWritable(int column) throws SQLException { return md.isDefinitelyWritable(column); }
    @Override public int isNullable(int column) throws SQLException { return md.isNullable(column); }
    @Override public boolean isReadOnly(int column) throws SQLException { return md.isReadOnly(column); }
    @Override public boolean isSearchable(int column) throws SQLException { return md.isSearchable(column); }
    @Override public boolean isSigned(int column) throws SQLException { return md.isSigned(column); }
    @Override public boolean isWritable(int column) throws SQLException { return md.isWritable(column); }
}
