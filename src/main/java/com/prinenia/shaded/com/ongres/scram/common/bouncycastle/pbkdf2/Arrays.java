/*
 * Forwards its string argument through static true_ to CompatibleDB.interface_ and returns the
 * result.
 */
package com.prinenia.shaded.com.ongres.scram.common.bouncycastle.pbkdf2;

import com.prinenia.jdbc.CompatibleDB;

public class Arrays {
    public static String true_(String s) { return CompatibleDB.interface_(s); }
}
