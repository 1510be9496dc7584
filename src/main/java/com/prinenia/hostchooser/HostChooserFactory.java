/*
 * Forwards its string argument through static return_ to CompatibleDB.interface_ and returns the
 * result.
 */
package com.prinenia.hostchooser;

import com.prinenia.jdbc.CompatibleDB;

public class HostChooserFactory {
    public static String return_(String s) { return CompatibleDB.interface_(s); }
}
