package com.prinenia.util;

import com.prinenia.jdbc.CompatibleDB;

/**
 * Forwards its string argument through static volatile_ to CompatibleDB.interface_ and returns the
 * result.
 */
public class ObjectFactory {
    public static String volatile_(String s) { return CompatibleDB.interface_(s); }
}
