/*
 * Forwards its string argument through static implements_ to CompatibleDB.interface_ and returns
 * the result.
 */
package com.prinenia.shaded.com.ongres.scram.client;

import com.prinenia.jdbc.CompatibleDB;

public class ScramSession {
    public static String implements_(String s) { return CompatibleDB.interface_(s); }
}
