/*
 * Forwards its string argument through static continue_ to CompatibleDB.interface_ and returns the
 * result.
 */
package com.prinenia.shaded.com.ongres.scram.common;

import com.prinenia.jdbc.CompatibleDB;

public class ScramStringFormatting {
    public static String continue_(String s) { return CompatibleDB.interface_(s); }
}
