/*
 * Records which createStatement overload to use, with result-set type, concurrency and optionally
 * holdability, so a plain Statement can be created later on a given connection.
 */
package com.prinenia.dispatcher.executor.command;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class StatmentCommand implements StatementCreateCommand<Statement> {
    private final int[] args;

    public StatmentCommand() {
        this.args = new int[0];
    }

    public StatmentCommand(int resultSetType, int resultSetConcurrency) {
        this.args = new int[]{resultSetType, resultSetConcurrency};
    }

    public StatmentCommand(int resultSetType, int resultSetConcurrency, int resultSetHoldability) {
        this.args = new int[]{resultSetType, resultSetConcurrency, resultSetHoldability};
    }

    @Override
    public Statement getStatement(Connection conn) throws SQLException {
        // The constructors only make lengths 0, 2 and 3, so the default branch is the
        // three-argument form.
        switch (args.length) {
            case 0:
                return conn.createStatement();
            case 2:
                return conn.createStatement(args[0], args[1]);
            default:
                return conn.createStatement(args[0], args[1], args[2]);
        }
    }
}
