/*
 * Extends pgjdbc's PGReplicationConnectionImpl, passes the connection unchanged to its constructor
 * and adds nothing else.
 */
package com.prinenia.replication;

import org.postgresql.core.BaseConnection;
import org.postgresql.replication.PGReplicationConnectionImpl;

/**
 * Replication slots and streams: pgjdbc's.
 */
public class KBReplicationConnection extends PGReplicationConnectionImpl {
    public KBReplicationConnection(BaseConnection connection) {
        super(connection);
    }
}
