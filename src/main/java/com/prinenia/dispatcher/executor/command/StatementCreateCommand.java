/*
 * Creates one kind of statement on the connection it is handed, so the same creation can be
 * repeated on another connection.
 */
package com.prinenia.dispatcher.executor.command;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public interface StatementCreateCommand<T extends Statement> {
    T getStatement(Connection conn) throws SQLException;
}
