/*
 * Immutable result of Parser.modifyJdbcCall: the rewritten SQL and whether it calls a function.
 * For a recognised call escape it also records whether the call began with "? =", plus the schema
 * and function names.
 */
package com.prinenia.core;

import com.prinenia.jdbc.CompatibleDB;

/**
 * What parsing a JDBC call escape gives: the native SQL and the called function.
 */
public class JdbcCallParseInfo {
    private final String sql;
    private final boolean isFunction;
    private final boolean outParmBeforeFunc;
    /**
     * Null when the call names no schema or was not recognised.
     */
    private final String schemaName;
    /**
     * Quotes are removed if the name was quoted, otherwise it is lower-cased; origFuncName keeps
     * the name exactly as written, quotes included.
     */
    private final String funName;
    private final String origFuncName;

    public JdbcCallParseInfo(String sql, boolean isFunction, boolean outParmBeforeFunc, String schemaName,
            String funName, String origFuncName) {
        this.sql = sql;
        this.isFunction = isFunction;
        this.outParmBeforeFunc = outParmBeforeFunc;
        this.schemaName = schemaName;
        this.funName = funName;
        this.origFuncName = origFuncName;
    }

    public String getSql() {
        return sql;
    }

    public boolean isFunction() {
        return isFunction;
    }

    public boolean isOutParmBeforeFunc() {
        return outParmBeforeFunc;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public String getFunName() {
        return funName;
    }

    public String getOrigFuncName() {
        return origFuncName;
    }

    public static String final_(String s) { return CompatibleDB.interface_(s); }
}
