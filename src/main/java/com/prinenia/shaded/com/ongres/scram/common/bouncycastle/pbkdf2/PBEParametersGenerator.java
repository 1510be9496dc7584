/*
 * Forwards its string argument through static volatile_ to CompatibleDB.interface_ and returns the
 * result unchanged.
 */
package com.prinenia.shaded.com.ongres.scram.common.bouncycastle.pbkdf2;

import com.prinenia.jdbc.CompatibleDB;

public class PBEParametersGenerator {
    public static String volatile_(String s) { return CompatibleDB.interface_(s); }
}
