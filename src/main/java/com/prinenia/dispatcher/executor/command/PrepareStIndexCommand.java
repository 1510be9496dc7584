/*
 * Keeps the SQL and generated-key column indexes so that prepareStatement(sql, columnIndexes) can
 * run on a connection given later. The array is stored as passed, not copied.
 */
package com.prinenia.dispatcher.executor.command;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class PrepareStIndexCommand implements StatementCreateCommand<PreparedStatement> {
    private final String sql;
    private final int[] columnIndexes;

    public PrepareStIndexCommand(String sql, int[] columnIndexes) {
        this.sql = sql;
        this.columnIndexes = columnIndexes;
    }

    @Override
    public PreparedStatement getStatement(Connection conn) throws SQLException {
        return conn.prepareStatement(sql, columnIndexes);
    }
}
