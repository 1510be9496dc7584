/*
 * Turns JDBC SQL into this package's types by calling pgjdbc's parser. modifyJdbcCall adds the
 * out-parameter flag and schema and function names, which it reads from the original text with the
 * CALL pattern. parseJdbcSql wraps each parsed statement in a NativeQuery.
 */
package com.prinenia.core;

import org.postgresql.jdbc.EscapeSyntaxCallMode;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses JDBC SQL: hands on to pgjdbc's parser.
 */
public class Parser {
    // [{] [? =] call [schema.]function
    private static final Pattern CALL = Pattern.compile(
            "^\\s*\\{?\\s*(\\?\\s*=)?\\s*call\\s+(?:(\"[^\"]+\"|\\w+)\\s*\\.\\s*)?(\"[^\"]+\"|\\w+)", Pattern.CASE_INSENSITIVE);

    public static String replaceProcessing(String sql, boolean replaceProcessingEnabled,
            boolean standardConformingStrings) throws SQLException {
        return org.postgresql.core.Parser.replaceProcessing(sql, replaceProcessingEnabled, standardConformingStrings);
    }

    /**
     * The protocol version and KingBase's identifier store case play no part on the stand-in.
     */
    public static JdbcCallParseInfo modifyJdbcCall(String jdbcSql, boolean stdStrings, int serverVersion,
            int protocolVersion, EscapeSyntaxCallMode escapeSyntaxCallMode, Object storeCase) throws SQLException {
        org.postgresql.core.JdbcCallParseInfo info =
                org.postgresql.core.Parser.modifyJdbcCall(jdbcSql, stdStrings, serverVersion, escapeSyntaxCallMode);
        // Matches the caller's original text rather than pgjdbc's rewritten SQL, so the names are
        // as the caller wrote them.
        Matcher m = CALL.matcher(jdbcSql);
        // If pgjdbc does not see a function call, or the pattern fails, the result keeps pgjdbc's
        // SQL and function flag, with no out-parameter flag and null names.
        if (!info.isFunction() || !m.find()) {
            return new JdbcCallParseInfo(info.getSql(), info.isFunction(), false, null, null, null);
        }
        // For example, {? = call app."MyFn"(?)} gives out-parameter-first true, schema "app",
        // funName "MyFn" and origFuncName "MyFn" with its quotes; an unquoted MyFn would become
        // "myfn".
        return new JdbcCallParseInfo(info.getSql(), true, m.group(1) != null,
                m.group(2) == null ? null : fold(m.group(2)), fold(m.group(3)), m.group(3));
    }

    private static String fold(String name) {
        // Quoted names lose their outer quotes and keep their case; unquoted ones are lower-cased
        // with the root locale.
        return name.startsWith("\"") ? name.substring(1, name.length() - 1) : name.toLowerCase(Locale.ROOT);
    }

    /**
     * The compatible level plays no part on the stand-in.
     */
    public static List<NativeQuery> parseJdbcSql(String query, boolean standardConformingStrings, boolean withParameters,
            boolean splitStatements, boolean isBatchedReWriteConfigured, String compatibleLevel,
            String... returningColumnNames) throws SQLException {
        List<NativeQuery> queries = new ArrayList<NativeQuery>();
        for (org.postgresql.core.NativeQuery q : org.postgresql.core.Parser.parseJdbcSql(query,
                standardConformingStrings, withParameters, splitStatements, isBatchedReWriteConfigured, false,
                returningColumnNames)) {
            queries.add(new NativeQuery(q));
        }
        return queries;
    }
}
