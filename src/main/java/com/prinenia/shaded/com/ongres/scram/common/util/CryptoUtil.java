/*
 * Forwards its string argument through static char_ to CompatibleDB.interface_ and returns the
 * result.
 */
package com.prinenia.shaded.com.ongres.scram.common.util;

import com.prinenia.jdbc.CompatibleDB;

public class CryptoUtil {
    public static String char_(String s) { return CompatibleDB.interface_(s); }
}
