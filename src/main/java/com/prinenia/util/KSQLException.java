/*
 * Builds an SQLException whose SQLState is a KSQLState constant's code, with an optional cause.
 * finally_ returns CompatibleDB.interface_ of its argument.
 */
package com.prinenia.util;

import com.prinenia.jdbc.CompatibleDB;

import java.sql.SQLException;

public class KSQLException extends SQLException {

    public KSQLException(String msg, KSQLState state) {
        super(msg, state.getState());
    }

    public KSQLException(String msg, KSQLState state, Throwable cause) {
        super(msg, state.getState(), cause);
    }

    public static String finally_(String s) { return CompatibleDB.interface_(s); }
}
