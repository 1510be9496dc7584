/*
 * Extends pgjdbc's savepoint and keeps its own copy of the id or name given to the constructor, so
 * clone can build an equal savepoint. A named savepoint keeps id 0, and an id-based one keeps name
 * null.
 */
package com.prinenia.jdbc;

import org.postgresql.jdbc.PSQLSavepoint;

import java.sql.Savepoint;

/**
 * A savepoint of a KbConnection: pgjdbc's, with a copy of the same name.
 */
public class KSQLSavepoint extends PSQLSavepoint {
    private final int id;
    private final String name;

    public KSQLSavepoint(int id) {
        super(id);
        this.id = id;
        this.name = null;
    }

    public KSQLSavepoint(String name) {
        super(name);
        this.id = 0;
        this.name = name;
    }

    @Override
    public Savepoint clone() {
        // A null name marks an id-based savepoint, so a named savepoint is always cloned by name.
        return name == null ? new KSQLSavepoint(id) : new KSQLSavepoint(name);
    }

    public static String long_(String s) { return CompatibleDB.interface_(s); }
}
