package com.prinenia.core;

/**
 * Key of the query cache for a callable statement's SQL.
 */
class j extends a {
    j(String sql) {
        super(sql, true, true);
    }
}
