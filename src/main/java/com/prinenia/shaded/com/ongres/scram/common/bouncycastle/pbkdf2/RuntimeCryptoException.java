/*
 * Forwards its string argument through static package_ to CompatibleDB.interface_ and returns the
 * result unchanged.
 */
package com.prinenia.shaded.com.ongres.scram.common.bouncycastle.pbkdf2;

import com.prinenia.jdbc.CompatibleDB;

public class RuntimeCryptoException {
    public static String package_(String s) { return CompatibleDB.interface_(s); }
}
