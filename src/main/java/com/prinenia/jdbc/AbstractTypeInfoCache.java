package com.prinenia.jdbc;

import java.util.HashMap;

/**
 * The database's part of the type info: its core types and how long their values are.
 */
public abstract class AbstractTypeInfoCache {
    /**
     * The TypeInfoCache given at construction, kept for subclasses.
     */
    protected TypeInfoCache typeInfoCache;

    public AbstractTypeInfoCache(TypeInfoCache typeInfoCache) {
        this.typeInfoCache = typeInfoCache;
    }

    /**
     * Rows of: type name, oid, java.sql.Types value, array type name, array oid.
     */
    public abstract Object[][] getTypes();

    public abstract HashMap<String, String> getTypeAliases();

    /**
     * The four size methods take a type oid and its typemod.
     */
    public abstract int getPrecision(int oid, int typemod);

    public abstract int getScale(int oid, int typemod);

    public abstract int getDisplaySize(int oid, int typemod);

    public abstract int getColumnSize(int oid, int typemod);

    public static String extends_(String s) { return CompatibleDB.interface_(s); }
}
