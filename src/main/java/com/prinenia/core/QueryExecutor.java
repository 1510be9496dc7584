/*
 * Wraps a pgjdbc query executor and forwards its settings queries to it. It also keeps an LRU
 * cache of CachedQuery objects, which a CachedQueryCreator given this executor fills on a miss.
 * createQuery and borrowCallableQuery choose a cache key, and wrap turns this package's
 * NativeQuery list back into pgjdbc's form to build a Query.
 */
package com.prinenia.core;

import com.prinenia.jdbc.CompatibleDB;
import com.prinenia.jdbc.PreferQueryMode;
import com.prinenia.util.LruCache;
import org.postgresql.jdbc.EscapeSyntaxCallMode;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The connection's query executor: pgjdbc's, with the cache of parsed queries.
 */
public class QueryExecutor {
    private final org.postgresql.core.QueryExecutor pgExecutor;
    private final LruCache<Object, CachedQuery> statementCache;

    public QueryExecutor(org.postgresql.core.QueryExecutor pgExecutor, int cacheQueries) {
        this.pgExecutor = pgExecutor;
        this.statementCache = new LruCache<Object, CachedQuery>(cacheQueries, new CachedQueryCreator(this));
    }

    public CachedQuery createQuery(String sql, boolean escapeProcessing, boolean isParameterized,
            String... columnNames) throws SQLException {
        Object key;
        // A null or non-empty column list puts the columns into the key as well. An empty list
        // keys on the bare SQL string when there are parameters, and on a BaseQueryKey when there
        // are none, so the three kinds stay apart in one cache.
        if (columnNames == null || columnNames.length != 0) {
            key = new QueryWithReturningColumnsKey(sql, isParameterized, escapeProcessing, columnNames);
        } else if (isParameterized) {
            key = sql;
        } else {
            key = new BaseQueryKey(sql, false, escapeProcessing);
        }
        return statementCache.borrow(key);
    }

    public CachedQuery borrowCallableQuery(String sql) throws SQLException {
        // A CallableQueryKey never equals a BaseQueryKey for the same SQL, so callable and plain
        // parses are cached separately.
        return statementCache.borrow(new CallableQueryKey(sql));
    }

    public Query wrap(List<NativeQuery> queries) {
        List<org.postgresql.core.NativeQuery> pgQueries = new ArrayList<org.postgresql.core.NativeQuery>();
        for (NativeQuery q : queries) {
            pgQueries.add(q.toPgQuery());
        }
        return new Query(pgExecutor.wrap(pgQueries));
    }

    public boolean getStandardConformingStrings() {
        return pgExecutor.getStandardConformingStrings();
    }

    public int getServerVersionNum() {
        return pgExecutor.getServerVersionNum();
    }

    public int getProtocolVersion() {
        return pgExecutor.getProtocolVersion().getMajor();
    }

    public EscapeSyntaxCallMode getEscapeSyntaxCallMode() {
        return pgExecutor.getEscapeSyntaxCallMode();
    }

    /**
     * KingBase's identifier store case: the stand-in has none.
     */
    public Object getStoreCase() {
        return null;
    }

    public boolean isReWriteBatchedInsertsEnabled() {
        return pgExecutor.isReWriteBatchedInsertsEnabled();
    }

    public String getCompatibleLevel() {
        return CompatibleDB.PG;
    }

    public PreferQueryMode getPreferQueryMode() {
        // Converts by constant name, so each pgjdbc mode needs a PreferQueryMode constant of the
        // same name, or valueOf throws IllegalArgumentException.
        return PreferQueryMode.valueOf(pgExecutor.getPreferQueryMode().name());
    }
}
