/*
 * Forwards its string argument through static instanceof_ to CompatibleDB.interface_ and returns
 * the result.
 */
package com.prinenia.shaded.com.ongres.scram.common.util;

import com.prinenia.jdbc.CompatibleDB;

public class StringWritableCsv {
    public static String instanceof_(String s) { return CompatibleDB.interface_(s); }
}
