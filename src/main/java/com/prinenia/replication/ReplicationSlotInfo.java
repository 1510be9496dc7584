/*
 * Forwards its string argument through static protected_ to CompatibleDB.interface_ and returns
 * the result.
 */
package com.prinenia.replication;

import com.prinenia.jdbc.CompatibleDB;

public class ReplicationSlotInfo {
    public static String protected_(String s) { return CompatibleDB.interface_(s); }
}
