/*
 * Forwards its string argument through static if_ to CompatibleDB.interface_ and returns the
 * result.
 */
package com.prinenia.shaded.com.ongres.scram.common.bouncycastle.base64;

import com.prinenia.jdbc.CompatibleDB;

public class EncoderException {
    public static String if_(String s) { return CompatibleDB.interface_(s); }
}
