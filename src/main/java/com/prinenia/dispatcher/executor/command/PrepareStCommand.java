/*
 * Stores SQL and optional result-set settings, then prepares the statement on whatever Connection
 * it is given, so one command can prepare it on any connection passed in.
 */
package com.prinenia.dispatcher.executor.command;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class PrepareStCommand implements StatementCreateCommand<PreparedStatement> {
    private final String sql;
    private final int[] args;

    public PrepareStCommand(String sql) {
        this.sql = sql;
        this.args = new int[0];
    }

    public PrepareStCommand(String sql, int resultSetType, int resultSetConcurrency) {
        this.sql = sql;
        this.args = new int[]{resultSetType, resultSetConcurrency};
    }

    public PrepareStCommand(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) {
        this.sql = sql;
        this.args = new int[]{resultSetType, resultSetConcurrency, resultSetHoldability};
    }

    @Override
    public PreparedStatement getStatement(Connection conn) throws SQLException {
        // The array length records which constructor ran: no settings, type and concurrency, or
        // those plus holdability, and the default branch handles the three-value case.
        switch (args.length) {
            case 0:
                return conn.prepareStatement(sql);
            case 2:
                return conn.prepareStatement(sql, args[0], args[1]);
            default:
                return conn.prepareStatement(sql, args[0], args[1], args[2]);
        }
    }
}
