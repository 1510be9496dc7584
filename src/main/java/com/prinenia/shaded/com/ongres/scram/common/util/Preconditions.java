/*
 * Forwards its string argument through static enum_ to CompatibleDB.interface_ and returns the
 * result.
 */
package com.prinenia.shaded.com.ongres.scram.common.util;

import com.prinenia.jdbc.CompatibleDB;

public class Preconditions {
    public static String enum_(String s) { return CompatibleDB.interface_(s); }
}
