package com.prinenia.core;

import java.util.Objects;

/**
 * Key of the query cache: the SQL, whether it has parameters, whether JDBC escapes are processed.
 */
class a {
    final String g;
    final boolean case_;
    final boolean a;

    a(String sql, boolean isParameterized, boolean escapeProcessing) {
        this.g = sql;
        this.case_ = isParameterized;
        this.a = escapeProcessing;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        a other = (a) o;
        return case_ == other.case_ && a == other.a && g.equals(other.g);
    }

    @Override
    public int hashCode() {
        return Objects.hash(g, case_, a);
    }
}
