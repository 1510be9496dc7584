// Stand-in for the shaded ongres class: holds only the obfuscator's decoder.
package com.ongres.scram.common;

import com.prinenia.jdbc.CompatibleDB;

public class ScramStringFormatting {
    public static String extends_(String s) { return CompatibleDB.interface_(s); }
}
