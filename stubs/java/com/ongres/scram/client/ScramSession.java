// Stand-in for the shaded ongres class: holds only the obfuscator's decoder.
package com.ongres.scram.client;

import com.prinenia.jdbc.CompatibleDB;

public class ScramSession {
    public static String char_(String s) { return CompatibleDB.interface_(s); }
}
