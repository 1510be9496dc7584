/*
 * A value key for cached parsed queries: two keys match only when their SQL, both flags and their
 * exact class are equal.
 */
package com.prinenia.core;

import java.util.Objects;

/**
 * Key of the query cache: the SQL, whether it has parameters, whether JDBC escapes are processed.
 */
class BaseQueryKey {
    final String sql;
    final boolean isParameterized;
    final boolean escapeProcessing;

    BaseQueryKey(String sql, boolean isParameterized, boolean escapeProcessing) {
        this.sql = sql;
        this.isParameterized = isParameterized;
        this.escapeProcessing = escapeProcessing;
    }

    @Override
    public boolean equals(Object o) {
        // Comparing the exact class keeps subclass keys, such as a callable key with the same SQL
        // and flags, from matching a plain key.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        BaseQueryKey other = (BaseQueryKey) o;
        return isParameterized == other.isParameterized && escapeProcessing == other.escapeProcessing && sql.equals(other.sql);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sql, isParameterized, escapeProcessing);
    }
}
