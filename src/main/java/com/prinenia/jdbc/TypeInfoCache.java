/*
 * Answers a connection's type lookups from three name and oid maps that are filled at construction
 * from KbTypeInfoCache's type rows. When a name or oid is not in those maps, it falls back to the
 * wrapped pgjdbc TypeInfo. Name lookups first go through KbTypeInfoCache's alias table. Precision,
 * scale, display size and column size questions go only to KbTypeInfoCache.
 */
package com.prinenia.jdbc;

import com.prinenia.core.TypeInfo;

import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/**
 * The connection's type info: the core types of KbTypeInfoCache, the others asked of pgjdbc's type info.
 */
public class TypeInfoCache implements TypeInfo {
    public int unknownLength;
    private final org.postgresql.core.TypeInfo pgTypeInfo;
    private final AbstractTypeInfoCache kbTypeInfoCache;
    private final Map<String, Integer> nameToOid = new HashMap<String, Integer>();
    private final Map<String, Integer> nameToSqlType = new HashMap<String, Integer>();
    private final Map<Integer, String> oidToName = new HashMap<Integer, String>();
    private final Map<Integer, Integer> arrayOidToBaseOid = new HashMap<Integer, Integer>();

    public TypeInfoCache(org.postgresql.core.TypeInfo pgTypeInfo, int unknownLength) {
        this.pgTypeInfo = pgTypeInfo;
        this.unknownLength = unknownLength;
        // This instance is handed to KbTypeInfoCache while the maps are still empty; the loop
        // below fills them.
        this.kbTypeInfoCache = new KbTypeInfoCache(this);
        // Each row is read as base name, base oid, base SQL type, array name and array oid. So
        // each row adds two types, the array one as Types.ARRAY, plus a link from the array oid to
        // the base oid.
        for (Object[] type : kbTypeInfoCache.getTypes()) {
            add((String) type[0], (Integer) type[1], (Integer) type[2]);
            add((String) type[3], (Integer) type[4], Types.ARRAY);
            arrayOidToBaseOid.put((Integer) type[4], (Integer) type[1]);
        }
    }

    /**
     * A repeated name or oid overwrites the earlier entry in that map.
     */
    private void add(String name, Integer oid, Integer sqlType) {
        nameToOid.put(name, oid);
        nameToSqlType.put(name, sqlType);
        oidToName.put(oid, name);
    }

    private String resolveAlias(String pgTypeName) {
        String name = kbTypeInfoCache.getTypeAliases().get(pgTypeName);
        return name == null ? pgTypeName : name;
    }

    /**
     * Oids not recorded as arrays come back unchanged. With a row of base oid 100 and array oid
     * 200, 200 gives 100 and 100 gives 100.
     */
    public int convertArrayToBaseOid(int oid) {
        Integer baseOid = arrayOidToBaseOid.get(oid);
        return baseOid == null ? oid : baseOid;
    }

    @Override
    public String getPGType(int oid) throws SQLException {
        String name = oidToName.get(oid);
        return name != null ? name : pgTypeInfo.getPGType(oid);
    }

    @Override
    public int getPGType(String pgTypeName) throws SQLException {
        // On a miss, pgjdbc gets the name as it was passed, not its alias target.
        Integer oid = nameToOid.get(resolveAlias(pgTypeName));
        return oid != null ? oid : pgTypeInfo.getPGType(pgTypeName);
    }

    @Override
    public int getSQLType(String pgTypeName) throws SQLException {
        // Array names added from the rows answer Types.ARRAY here.
        Integer sqlType = nameToSqlType.get(resolveAlias(pgTypeName));
        return sqlType != null ? sqlType : pgTypeInfo.getSQLType(pgTypeName);
    }

    /**
     * These four never consult pgjdbc, for any oid, known or not.
     */
    @Override
    public int getPrecision(int oid, int typmod) {
        return kbTypeInfoCache.getPrecision(oid, typmod);
    }

    @Override
    public int getScale(int oid, int typmod) {
        return kbTypeInfoCache.getScale(oid, typmod);
    }

    @Override
    public int getDisplaySize(int oid, int typmod) {
        return kbTypeInfoCache.getDisplaySize(oid, typmod);
    }

    @Override
    public int getColumnSize(int oid, int typmod) {
        return kbTypeInfoCache.getColumnSize(oid, typmod);
    }
}
