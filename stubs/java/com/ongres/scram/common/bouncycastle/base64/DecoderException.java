// Stand-in for the shaded ongres class: holds only the obfuscator's decoder.
package com.ongres.scram.common.bouncycastle.base64;

import com.prinenia.jdbc.CompatibleDB;

public class DecoderException {
    public static String null_(String s) { return CompatibleDB.interface_(s); }
}
