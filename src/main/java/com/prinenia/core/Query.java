package com.prinenia.core;

/**
 * A query ready to execute: pgjdbc's query.
 */
public class Query {
    public final org.postgresql.core.Query pgQuery;

    Query(org.postgresql.core.Query pgQuery) {
        this.pgQuery = pgQuery;
    }

    public String getNativeSql() {
        return pgQuery.getNativeSql();
    }
}
