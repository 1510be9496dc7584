package com.prinenia.util;

import com.prinenia.jdbc.CompatibleDB;

/**
 * Forwards its string argument through static final_ to CompatibleDB.interface_ and returns the
 * result.
 */
public class StreamWrapper {
    public static String final_(String s) { return CompatibleDB.interface_(s); }
}
