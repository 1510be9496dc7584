/*
 * Exposes pgjdbc's CopyManager in this package for a given connection. Also has a static method
 * that passes a string to CompatibleDB.interface_ and returns its result.
 */
package com.prinenia.copy;

import com.prinenia.jdbc.CompatibleDB;
import org.postgresql.core.BaseConnection;

import java.sql.SQLException;

/**
 * COPY to and from the server: pgjdbc's.
 */
public class CopyManager extends org.postgresql.copy.CopyManager {
    public CopyManager(BaseConnection connection) throws SQLException {
        super(connection);
    }

    public static String double_(String s) { return CompatibleDB.interface_(s); }
}
