/*
 * Forwards its string argument through static byte_ to CompatibleDB.interface_ and returns the
 * result.
 */
package com.prinenia.shaded.com.ongres.scram.common.util;

import com.prinenia.jdbc.CompatibleDB;

public class UsAsciiUtils {
    public static String byte_(String s) { return CompatibleDB.interface_(s); }
}
