/*
 * Extends KBLOGGER and adds static package_, which returns CompatibleDB.interface_ of its
 * argument.
 */
package com.prinenia.util;

import com.prinenia.jdbc.CompatibleDB;

public class TraceLogger extends KBLOGGER {
    public static String package_(String s) { return CompatibleDB.interface_(s); }
}
