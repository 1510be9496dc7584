/*
 * Records the arguments of one of the three prepareCall overloads, so the same callable statement
 * can be created later on whatever connection getStatement is given.
 */
package com.prinenia.dispatcher.executor.command;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

public class CallableStCommand implements StatementCreateCommand<CallableStatement> {
    private final String sql;
    private final int[] args;

    public CallableStCommand(String sql) {
        this.sql = sql;
        this.args = new int[0];
    }

    public CallableStCommand(String sql, int resultSetType, int resultSetConcurrency) {
        this.sql = sql;
        this.args = new int[]{resultSetType, resultSetConcurrency};
    }

    public CallableStCommand(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) {
        this.sql = sql;
        this.args = new int[]{resultSetType, resultSetConcurrency, resultSetHoldability};
    }

    @Override
    public CallableStatement getStatement(Connection conn) throws SQLException {
        // The array length picks the overload: 0 means plain prepareCall and 2 adds result-set
        // type and concurrency. The constructors make no other length besides 3, so only the
        // holdability form reaches the default branch.
        switch (args.length) {
            case 0:
                return conn.prepareCall(sql);
            case 2:
                return conn.prepareCall(sql, args[0], args[1]);
            default:
                return conn.prepareCall(sql, args[0], args[1], args[2]);
        }
    }
}
