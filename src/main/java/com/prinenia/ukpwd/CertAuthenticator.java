/*
 * Forwards its string argument through static throw_ to CompatibleDB.interface_ and returns the
 * result.
 */
package com.prinenia.ukpwd;

import com.prinenia.jdbc.CompatibleDB;

public class CertAuthenticator {
    public static String throw_(String s) { return CompatibleDB.interface_(s); }
}
