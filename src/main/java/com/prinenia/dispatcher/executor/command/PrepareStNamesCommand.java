/*
 * Keeps the SQL and generated-key column names so that prepareStatement(sql, columnNames) can run
 * on a connection given later. The array is stored as passed, not copied.
 */
package com.prinenia.dispatcher.executor.command;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class PrepareStNamesCommand implements StatementCreateCommand<PreparedStatement> {
    private final String sql;
    private final String[] columnNames;

    public PrepareStNamesCommand(String sql, String[] columnNames) {
        this.sql = sql;
        this.columnNames = columnNames;
    }

    @Override
    public PreparedStatement getStatement(Connection conn) throws SQLException {
        return conn.prepareStatement(sql, columnNames);
    }
}
