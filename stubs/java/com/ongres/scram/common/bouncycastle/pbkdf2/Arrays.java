// Stand-in for the shaded ongres class: holds only the obfuscator's decoder.
package com.ongres.scram.common.bouncycastle.pbkdf2;

import com.prinenia.jdbc.CompatibleDB;

public class Arrays {
    public static String strictfp_(String s) { return CompatibleDB.interface_(s); }
}
