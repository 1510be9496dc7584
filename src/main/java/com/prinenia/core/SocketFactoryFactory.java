/*
 * Only passes a string to CompatibleDB.interface_ and returns its result.
 */
package com.prinenia.core;

import com.prinenia.jdbc.CompatibleDB;

public class SocketFactoryFactory {
    public static String final_(String s) { return CompatibleDB.interface_(s); }
}
