/*
 * Only passes a string to CompatibleDB.interface_ and returns its result.
 */
package com.prinenia.core;

import com.prinenia.jdbc.CompatibleDB;

public class VisibleBufferedInputStream {
    public static String instanceof_(String s) { return CompatibleDB.interface_(s); }
}
