/*
 * Only passes a string to CompatibleDB.interface_ and returns its result.
 */
package com.prinenia.dispatcher.parser;

import com.prinenia.jdbc.CompatibleDB;

public class ParseException {
    public static String double_(String s) { return CompatibleDB.interface_(s); }
}
