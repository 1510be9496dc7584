/*
 * Immutable entry of the query cache. It pairs a cache key with its parsed Query and call details
 * in the same shape as JdbcCallParseInfo: function flag, out-parameter-first flag, schema, folded
 * name and name as written.
 */
package com.prinenia.core;

/**
 * A parsed query of the connection's query cache.
 */
public class CachedQuery {
    public final Object key;
    public final Query query;
    public final boolean isFunction;
    public final boolean isOutParmBeforeFunc;
    public final String schemaName;
    public final String funName;
    public final String origFuncName;

    public CachedQuery(Object key, Query query, boolean isFunction, boolean isOutParmBeforeFunc, String schemaName,
            String funName, String origFuncName) {
        this.key = key;
        this.query = query;
        this.isFunction = isFunction;
        this.isOutParmBeforeFunc = isOutParmBeforeFunc;
        this.schemaName = schemaName;
        this.funName = funName;
        this.origFuncName = origFuncName;
    }
}
