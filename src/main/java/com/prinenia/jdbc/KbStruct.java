/*
 * Forwards its string argument through static true_ to CompatibleDB.interface_ and returns the
 * result.
 */
package com.prinenia.jdbc;

public class KbStruct {
    public static String true_(String s) { return CompatibleDB.interface_(s); }
}
