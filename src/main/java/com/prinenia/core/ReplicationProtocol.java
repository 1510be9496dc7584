/*
 * Wraps a pgjdbc ReplicationProtocol and forwards the start of logical and physical replication
 * streams to it. It returns the wrapped protocol's stream and lets its SQLException pass
 * unchanged, keeping no state besides that protocol.
 */
package com.prinenia.core;

import org.postgresql.replication.PGReplicationStream;
import org.postgresql.replication.fluent.logical.LogicalReplicationOptions;
import org.postgresql.replication.fluent.physical.PhysicalReplicationOptions;

import java.sql.SQLException;

/**
 * Starts replication streams: hands on to pgjdbc's.
 */
public class ReplicationProtocol implements org.postgresql.core.ReplicationProtocol {
    private final org.postgresql.core.ReplicationProtocol protocol;

    public ReplicationProtocol(org.postgresql.core.ReplicationProtocol protocol) {
        this.protocol = protocol;
    }

    @Override
    public PGReplicationStream startLogical(LogicalReplicationOptions options) throws SQLException {
        return protocol.startLogical(options);
    }

    @Override
    public PGReplicationStream startPhysical(PhysicalReplicationOptions options) throws SQLException {
        return protocol.startPhysical(options);
    }
}
