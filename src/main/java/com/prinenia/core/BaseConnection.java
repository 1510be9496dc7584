package com.prinenia.core;

import com.prinenia.util.KBobject;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The driver's connection beyond JDBC's.
 */
public interface BaseConnection extends Connection {
    Object getObject(String type, String s, byte[] _value) throws SQLException;

    void addDataType(String type, String className);

    CachedQuery createQuery(String _sql, boolean escapeProcessing, boolean isParameterized, String... _columnNames) throws SQLException;

    TypeInfo getTypeInfo();

    void addDataType(String type, Class<? extends KBobject> klass) throws SQLException;

    QueryExecutor getQueryExecutor();
}
