/*
 * Checks query parsing and caching on a connection cast to BaseConnection, then LruCache eviction
 * on its own. createQuery turns JDBC escapes and ? placeholders into native SQL and returns the
 * same CachedQuery for the same arguments.
 */
package com.prinenia.core;

import com.prinenia.util.LruCache;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import static org.junit.jupiter.api.Assertions.*;

class QueryCacheTest {

    @Test
    void createQueryParsesAndCaches() throws SQLException {
        try (Connection conn = DriverManager.getConnection("jdbc:kingbase8://127.0.0.1:54321/nacos", "nacos", "nacos")) {
            BaseConnection bc = (BaseConnection) conn;
            String sql = "select * from t where a = ? and d = {d '2024-01-02'} and s = '?'";
            // The ? outside quotes becomes $1, the {d ...} escape becomes DATE '...', and the '?'
            // inside a string literal stays as it is.
            CachedQuery query = bc.createQuery(sql, true, true);
            assertEquals("select * from t where a = $1 and d = DATE '2024-01-02' and s = '?'", query.query.getNativeSql());
            // The same SQL and flags give the cached object, while a different third flag gives a
            // separate entry, so the flags are part of the cache key.
            assertSame(query, bc.createQuery(sql, true, true));
            assertNotSame(query, bc.createQuery(sql, true, false));
            CachedQuery call = bc.createQuery("{call f(?)}", true, true);
            assertEquals("select * from f($1) as result", call.query.getNativeSql());
            // In {? = call ...} the leading ? is the OUT value and becomes $1, so the argument
            // moves to $2; schema and function names are lowercased, while origFuncName keeps the
            // case.
            CachedQuery function = bc.getQueryExecutor().borrowCallableQuery("{? = call Sch.MyF(?)}");
            assertEquals("select * from Sch.MyF($1,$2) as result", function.query.getNativeSql());
            assertTrue(function.isFunction && function.isOutParmBeforeFunc);
            assertEquals("sch", function.schemaName);
            assertEquals("myf", function.funName);
            assertEquals("MyF", function.origFuncName);
            CachedQuery returning = bc.createQuery("insert into t(a) values (?)", true, true, "id");
            // A returning column appends a RETURNING clause on a new line.
            assertEquals("insert into t(a) values ($1)\nRETURNING id", returning.query.getNativeSql());
        }
    }

    @Test
    void cacheDropsTheLeastRecentlyUsed() throws SQLException {
        int[] created = {0};
        // Each create returns the next count, so a value shows when its key was made: a=1, b=2,
        // c=3.
        LruCache<String, Integer> cache = new LruCache<String, Integer>(2, key -> ++created[0]);
        cache.borrow("a");
        cache.borrow("b");
        cache.borrow("a");
        // With capacity 2, the second borrow of a marks it recently used, so adding c evicts b,
        // not a; a keeps value 1, and b is made again as 4.
        cache.borrow("c");
        assertEquals(Integer.valueOf(1), cache.borrow("a"));
        assertEquals(Integer.valueOf(4), cache.borrow("b"));
    }
}
