/*
 * Forwards its string argument through static package_ to CompatibleDB.interface_ and returns the
 * result.
 */
package com.prinenia.jdbc;

public class ResultWrapper {
    public static String package_(String s) { return CompatibleDB.interface_(s); }
}
