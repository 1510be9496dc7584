/*
 * Forwards its string argument through static switch_ to CompatibleDB.interface_ and returns the
 * result.
 */
package com.prinenia.jdbc;

public class TypeInfoCacheFactory {
    public static String switch_(String s) { return CompatibleDB.interface_(s); }
}
