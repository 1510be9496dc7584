/*
 * A cache key that adds a column-name array to the base key's match on SQL and flags.
 */
package com.prinenia.core;

import java.util.Arrays;

/**
 * Key of the query cache for SQL that returns the named (generated) columns.
 */
class QueryWithReturningColumnsKey extends BaseQueryKey {
    final String[] columnNames;

    QueryWithReturningColumnsKey(String sql, boolean isParameterized, boolean escapeProcessing, String[] columnNames) {
        super(sql, isParameterized, escapeProcessing);
        this.columnNames = columnNames;
    }

    @Override
    public boolean equals(Object o) {
        // The cast runs only after super.equals has shown the same class, and Arrays.equals
        // compares element by element and accepts null arrays.
        return super.equals(o) && Arrays.equals(columnNames, ((QueryWithReturningColumnsKey) o).columnNames);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Arrays.hashCode(columnNames);
    }
}
