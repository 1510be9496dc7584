package com.prinenia.core;

/**
 * One statement of parsed SQL: its native SQL and the positions of its parameters.
 */
public class NativeQuery {
    public String nativeSql;
    public int[] _bindPositions;
    public boolean forupdate;
    private final org.postgresql.core.NativeQuery pgQuery;

    NativeQuery(org.postgresql.core.NativeQuery pgQuery) {
        this.pgQuery = pgQuery;
        this.nativeSql = pgQuery.nativeSql;
        this._bindPositions = pgQuery.bindPositions.clone();
    }

    org.postgresql.core.NativeQuery toPgQuery() {
        return new org.postgresql.core.NativeQuery(nativeSql, _bindPositions, pgQuery.multiStatement, pgQuery.command);
    }
}
