package com.prinenia.core;

/**
 * Key of the query cache for a callable statement's SQL.
 */
class CallableQueryKey extends BaseQueryKey {
    CallableQueryKey(String sql) {
        // Callable SQL is always keyed as parameterized with escape processing on.
        super(sql, true, true);
    }
}
