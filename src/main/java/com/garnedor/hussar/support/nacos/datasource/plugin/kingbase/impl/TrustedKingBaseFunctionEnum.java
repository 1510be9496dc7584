/*
 * Maps each allowed function name to the SQL text used for it. getFunctionByName looks the name up
 * in a table built once from the constants and rejects any name not listed.
 */
package com.garnedor.hussar.support.nacos.datasource.plugin.kingbase.impl;

import java.util.HashMap;
import java.util.Map;

/**
 * KingBase可信函数枚举.
 *
 */
public enum TrustedKingBaseFunctionEnum {

    /**
     * NOW().
     */
    NOW("NOW()", "NOW()");

    private static final Map<String, TrustedKingBaseFunctionEnum> LOOKUP_MAP = new HashMap<>();

    static {
        for (TrustedKingBaseFunctionEnum entry : TrustedKingBaseFunctionEnum.values()) {
            // Keys are the names exactly as written, so lookups are case-sensitive: "now()" is not
            // found.
            LOOKUP_MAP.put(entry.functionName, entry);
        }
    }

    private final String functionName;

    private final String function;

    TrustedKingBaseFunctionEnum(String functionName, String function) {
        this.functionName = functionName;
        this.function = function;
    }

    /**
     * 根据函数名获取函数.
     * @param functionName 函数名
     * @return 函数
     */
    public static String getFunctionByName(String functionName) {
        TrustedKingBaseFunctionEnum entry = LOOKUP_MAP.get(functionName);
        if (entry != null) {
            return entry.function;
        }
        throw new IllegalArgumentException(String.format("Invalid function name: %s", functionName));
    }
}
