/*
 * Forwards its string argument through static transient_ to CompatibleDB.interface_ and returns
 * the result.
 */
package com.prinenia.util;

import com.prinenia.jdbc.CompatibleDB;

public class JdbcBlackHole {
    public static String transient_(String s) { return CompatibleDB.interface_(s); }
}
