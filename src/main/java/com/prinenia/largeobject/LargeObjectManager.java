/*
 * Extends pgjdbc's LargeObjectManager, whose constructor may throw SQLException. continue_ returns
 * CompatibleDB.interface_ of its argument.
 */
package com.prinenia.largeobject;

import com.prinenia.jdbc.CompatibleDB;
import org.postgresql.core.BaseConnection;

import java.sql.SQLException;

/**
 * The server's large objects: pgjdbc's.
 */
public class LargeObjectManager extends org.postgresql.largeobject.LargeObjectManager {
    public LargeObjectManager(BaseConnection connection) throws SQLException {
        super(connection);
    }

    public static String continue_(String s) { return CompatibleDB.interface_(s); }
}
