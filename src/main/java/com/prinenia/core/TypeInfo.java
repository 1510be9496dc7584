/*
 * Declares lookups between type oids, type names and SQL type codes, plus size, precision and
 * scale for an oid and typmod pair.
 */
package com.prinenia.core;

import java.sql.SQLException;

/**
 * The connection's knowledge of the server's types.
 */
public interface TypeInfo {
    String getPGType(int oid) throws SQLException;

    int getPGType(String pgTypeName) throws SQLException;

    int getSQLType(String pgTypeName) throws SQLException;

    int getPrecision(int oid, int typmod);

    int getScale(int oid, int typmod);

    int getDisplaySize(int oid, int typmod);

    int getColumnSize(int oid, int typmod);
}
