// Stand-in for the shaded ongres class: holds only the obfuscator's decoder.
package com.ongres.saslprep;

import com.prinenia.jdbc.CompatibleDB;

public class SaslPrep {
    public static String case_(String s) { return CompatibleDB.interface_(s); }
}
