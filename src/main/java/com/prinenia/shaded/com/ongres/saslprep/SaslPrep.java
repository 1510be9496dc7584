/*
 * Forwards its string argument through static catch_ to CompatibleDB.interface_ and returns the
 * result.
 */
package com.prinenia.shaded.com.ongres.saslprep;

import com.prinenia.jdbc.CompatibleDB;

public class SaslPrep {
    public static String catch_(String s) { return CompatibleDB.interface_(s); }
}
