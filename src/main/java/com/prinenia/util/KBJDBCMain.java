/*
 * Forwards its string argument through static native_ to CompatibleDB.interface_ and returns the
 * result.
 */
package com.prinenia.util;

import com.prinenia.jdbc.CompatibleDB;

public class KBJDBCMain {
    public static String native_(String s) { return CompatibleDB.interface_(s); }
}
