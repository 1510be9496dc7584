// Stand-in for the shaded ongres class: holds only the obfuscator's decoder.
package com.ongres.scram.common.bouncycastle.base64;

import com.prinenia.jdbc.CompatibleDB;

public class EncoderException {
    public static String package_(String s) { return CompatibleDB.interface_(s); }
}
