package com.prinenia.core;

import java.util.Arrays;

/**
 * Key of the query cache for SQL that returns the named (generated) columns.
 */
class l extends a {
    final String[] g_2;

    l(String sql, boolean isParameterized, boolean escapeProcessing, String[] columnNames) {
        super(sql, isParameterized, escapeProcessing);
        this.g_2 = columnNames;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && Arrays.equals(g_2, ((l) o).g_2);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Arrays.hashCode(g_2);
    }
}
