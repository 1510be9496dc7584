/*
 * Forwards its string argument through static void_ to CompatibleDB.interface_ and returns the
 * result.
 */
package com.prinenia.util;

import com.prinenia.jdbc.CompatibleDB;

public class KBbytea {
    public static String void_(String s) { return CompatibleDB.interface_(s); }
}
