/*
 * Forwards its string argument through static finally_ to CompatibleDB.interface_ and returns the
 * result.
 */
package com.prinenia.shaded.com.ongres.scram.common.bouncycastle.pbkdf2;

import com.prinenia.jdbc.CompatibleDB;

public class Integers {
    public static String finally_(String s) { return CompatibleDB.interface_(s); }
}
