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
    private final KbConnection connection;
    private final ResultSetMetaData md;

    KbResultSetMetaData(KbConnection connection, ResultSetMetaData md) {
        this.connection = connection;
        this.md = md;
    }

    private Field field(int column) throws SQLException {
        return ((Field[]) KbResultSet.pgField(PgResultSetMetaData.class, md.unwrap(PgResultSetMetaData.class), "fields"))[column - 1];
    }

    @Override public int getPrecision(int a) throws SQLException { Field f = field(a); return connection.getTypeInfo().getPrecision(f.getOID(), f.getMod()); }
    @Override public int getScale(int a) throws SQLException { Field f = field(a); return connection.getTypeInfo().getScale(f.getOID(), f.getMod()); }
    @Override public int getColumnDisplaySize(int a) throws SQLException { Field f = field(a); return connection.getTypeInfo().getDisplaySize(f.getOID(), f.getMod()); }
    @Override public String getBaseColumnName(int a) throws SQLException { return md.unwrap(PGResultSetMetaData.class).getBaseColumnName(a); }
    @Override public String getBaseTableName(int a) throws SQLException { return md.unwrap(PGResultSetMetaData.class).getBaseTableName(a); }
    @Override public String getBaseSchemaName(int a) throws SQLException { return md.unwrap(PGResultSetMetaData.class).getBaseSchemaName(a); }
    @Override public int getFormat(int a) throws SQLException { return md.unwrap(PGResultSetMetaData.class).getFormat(a); }
    @Override public boolean isColumnInvisible(int a) { return false; }
    @Override public <T> T unwrap(Class<T> a) throws SQLException { return a.isInstance(this) ? a.cast(this) : md.unwrap(a); }
    @Override public boolean isWrapperFor(Class<?> a) throws SQLException { return a.isInstance(this) || md.isWrapperFor(a); }
    @Override public String getCatalogName(int a) throws SQLException { return md.getCatalogName(a); }
    @Override public String getColumnClassName(int a) throws SQLException { return md.getColumnClassName(a); }
    @Override public int getColumnCount() throws SQLException { return md.getColumnCount(); }
    @Override public String getColumnLabel(int a) throws SQLException { return md.getColumnLabel(a); }
    @Override public String getColumnName(int a) throws SQLException { return md.getColumnName(a); }
    @Override public int getColumnType(int a) throws SQLException { return md.getColumnType(a); }
    @Override public String getColumnTypeName(int a) throws SQLException { return md.getColumnTypeName(a); }
    @Override public String getSchemaName(int a) throws SQLException { return md.getSchemaName(a); }
    @Override public String getTableName(int a) throws SQLException { return md.getTableName(a); }
    @Override public boolean isAutoIncrement(int a) throws SQLException { return md.isAutoIncrement(a); }
    @Override public boolean isCaseSensitive(int a) throws SQLException { return md.isCaseSensitive(a); }
    @Override public boolean isCurrency(int a) throws SQLException { return md.isCurrency(a); }
    @Override public boolean isDefinitelyWritable(int a) throws SQLException { return md.isDefinitelyWritable(a); }
    @Override public int isNullable(int a) throws SQLException { return md.isNullable(a); }
    @Override public boolean isReadOnly(int a) throws SQLException { return md.isReadOnly(a); }
    @Override public boolean isSearchable(int a) throws SQLException { return md.isSearchable(a); }
    @Override public boolean isSigned(int a) throws SQLException { return md.isSigned(a); }
    @Override public boolean isWritable(int a) throws SQLException { return md.isWritable(a); }
}
