/*
 * Forwards its string argument through static while_ to CompatibleDB.interface_ and returns the
 * result.
 */
package com.prinenia.jdbc;

public class AbstractBlobClob {
    public static String while_(String s) { return CompatibleDB.interface_(s); }
}
