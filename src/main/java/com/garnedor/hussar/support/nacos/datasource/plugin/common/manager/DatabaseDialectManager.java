/*
 * Holds one eagerly created registry of SQL dialects, keyed by each dialect's getType(). The
 * private constructor registers a KingBaseDatabaseDialect, the only entry ever added; after that
 * getDialect only reads the map.
 */
package com.garnedor.hussar.support.nacos.datasource.plugin.common.manager;

import com.garnedor.hussar.support.nacos.datasource.plugin.common.dialect.DatabaseDialect;
import com.garnedor.hussar.support.nacos.datasource.plugin.kingbase.dialect.KingBaseDatabaseDialect;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据库方言管理类.
 *
 */
public class DatabaseDialectManager {

    private static final DatabaseDialectManager INSTANCE = new DatabaseDialectManager();

    private final Map<String, DatabaseDialect> dialectMap = new HashMap<>();

    private DatabaseDialectManager() {
        DatabaseDialect kingBase = new KingBaseDatabaseDialect();
        dialectMap.put(kingBase.getType(), kingBase);
    }

    public static DatabaseDialectManager getInstance() {
        return INSTANCE;
    }

    /**
     * 根据数据库类型获取方言.
     * @param type 数据库类型
     * @return 数据库方言
     */
    public DatabaseDialect getDialect(String type) {
        // A type with no entry, null included, leads to IllegalArgumentException rather than a
        // null dialect.
        DatabaseDialect dialect = dialectMap.get(type);
        if (dialect == null) {
            throw new IllegalArgumentException(String.format("Invalid database type: %s", type));
        }
        return dialect;
    }
}
