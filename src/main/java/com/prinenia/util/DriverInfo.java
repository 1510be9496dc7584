/*
 * Forwards its string argument through static do_ to CompatibleDB.interface_ and returns the
 * result.
 */
package com.prinenia.util;

import com.prinenia.jdbc.CompatibleDB;

public class DriverInfo {
    public static String do_(String s) { return CompatibleDB.interface_(s); }
}
