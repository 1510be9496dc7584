/*
 * Forwards its string argument through static enum_ to CompatibleDB.interface_ and returns the
 * result.
 */
package com.prinenia.largeobject;

import com.prinenia.jdbc.CompatibleDB;

public class LargeObject {
    public static String enum_(String s) { return CompatibleDB.interface_(s); }
}
