/*
 * Forwards its string argument through static break_ to CompatibleDB.interface_ and returns the
 * result.
 */
package com.prinenia.jdbc;

public class KbParameterMetaData {
    public static String break_(String s) { return CompatibleDB.interface_(s); }
}
