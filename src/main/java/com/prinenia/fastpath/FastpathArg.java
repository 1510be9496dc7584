/*
 * Forwards its string argument through static package_ to CompatibleDB.interface_ and returns the
 * result.
 */
package com.prinenia.fastpath;

import com.prinenia.jdbc.CompatibleDB;

public class FastpathArg {
    public static String package_(String s) { return CompatibleDB.interface_(s); }
}
