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

    @Override
    public PreparedStatement getStatement(Connection conn) throws SQLException {
        return args.length == 0 ? conn.prepareStatement(sql) : conn.prepareStatement(sql, args[0], args[1]);
    }
}
