/*
 * Forwards its string argument through static for_ to CompatibleDB.interface_ and returns the
 * result.
 */
package com.prinenia.shaded.com.ongres.scram.common.bouncycastle.pbkdf2;

import com.prinenia.jdbc.CompatibleDB;

public class DigestFactory {
    public static String for_(String s) { return CompatibleDB.interface_(s); }
}
