/*
 * Forwards its string argument through static static_ to CompatibleDB.interface_ and returns the
 * result.
 */
package com.prinenia.shaded.com.ongres.scram.common.bouncycastle.pbkdf2;

import com.prinenia.jdbc.CompatibleDB;

public class Strings {
    public static String static_(String s) { return CompatibleDB.interface_(s); }
}
