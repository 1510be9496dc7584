package com.prinenia.util;

import com.prinenia.jdbc.CompatibleDB;

/**
 * Its static interface_ forwards to CompatibleDB's method of the same name and returns the result.
 */
public class WriterHandler {
    public static String interface_(String s) { return CompatibleDB.interface_(s); }
}
