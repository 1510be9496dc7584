/*
 * Forwards its string argument through static do_ to CompatibleDB.interface_ and returns the
 * result.
 */
package com.prinenia.shaded.com.ongres.stringprep;

import com.prinenia.jdbc.CompatibleDB;

public class StringPrep {
    public static String do_(String s) { return CompatibleDB.interface_(s); }
}
