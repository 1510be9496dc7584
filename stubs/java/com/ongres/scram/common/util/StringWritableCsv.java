// Stand-in for the shaded ongres class: holds only the obfuscator's decoder.
package com.ongres.scram.common.util;

import com.prinenia.jdbc.CompatibleDB;

public class StringWritableCsv {
    public static String import_(String s) { return CompatibleDB.interface_(s); }
}
