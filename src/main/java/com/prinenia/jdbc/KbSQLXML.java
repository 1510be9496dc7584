/*
 * Forwards its string argument through static null_ to CompatibleDB.interface_ and returns the
 * result.
 */
package com.prinenia.jdbc;

public class KbSQLXML {
    public static String null_(String s) { return CompatibleDB.interface_(s); }
}
