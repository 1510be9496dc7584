/*
 * Forwards its string argument through static if_ to CompatibleDB.interface_ and returns the
 * result.
 */
package com.prinenia.hostchooser;

import com.prinenia.jdbc.CompatibleDB;

public class CandidateHost {
    public static String if_(String s) { return CompatibleDB.interface_(s); }
}
