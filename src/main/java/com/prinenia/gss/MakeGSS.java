/*
 * Forwards its string argument through static synchronized_ to CompatibleDB.interface_ and returns
 * the result.
 */
package com.prinenia.gss;

import com.prinenia.jdbc.CompatibleDB;

public class MakeGSS {
    public static String synchronized_(String s) { return CompatibleDB.interface_(s); }
}
