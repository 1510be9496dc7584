/*
 * Forwards its string argument through static assert_ to CompatibleDB.interface_ and returns the
 * result.
 */
package com.prinenia.util;

import com.prinenia.jdbc.CompatibleDB;

public class MD5Digest {
    public static String assert_(String s) { return CompatibleDB.interface_(s); }
}
