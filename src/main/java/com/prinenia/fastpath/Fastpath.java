/*
 * Extends pgjdbc's fastpath class and passes the connection unchanged to its constructor. case_
 * hands its string to CompatibleDB.interface_ and returns that result.
 */
package com.prinenia.fastpath;

import com.prinenia.jdbc.CompatibleDB;
import org.postgresql.core.BaseConnection;

/**
 * Server function calls by the fastpath protocol: pgjdbc's.
 */
@SuppressWarnings("deprecation")
public class Fastpath extends org.postgresql.fastpath.Fastpath {
    public Fastpath(BaseConnection connection) {
        super(connection);
    }

    public static String case_(String s) { return CompatibleDB.interface_(s); }
}
