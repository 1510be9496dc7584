/*
 * Builds the CachedQuery for a key that is either a raw SQL string or a BaseQueryKey. create takes
 * the SQL and flags from the key and may apply escape processing. It then runs the text through
 * Parser.modifyJdbcCall and Parser.parseJdbcSql, and passes the resulting NativeQuery list to
 * processNativeQueries, which may rewrite matching statements token by token before
 * queryExecutor.wrap combines them into one Query. The pattern helpers take their regexes from
 * CommandCompleteParser.double_ and DispatchAbstractStatement.boolean_ and compile them
 * case-insensitively on every call. The only fields are queryExecutor and EMPTY, so the rewrite
 * changes only the NativeQuery objects handed to it.
 */
package com.prinenia.core;

import com.prinenia.dispatcher.executor.DispatchAbstractStatement;
import com.prinenia.jdbc.PreferQueryMode;
import com.prinenia.util.LruCache;
import com.prinenia.util.TraceLogger;

import java.sql.SQLException;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as an LruCache.CreateAction, so create receives the cache key and must return the
 * CachedQuery built for it.
 */
class CachedQueryCreator implements LruCache.CreateAction<Object, CachedQuery> {
    /**
     * Supplies the connection settings that create reads (standard-conforming strings, server and
     * protocol version, call mode, store case, query mode, batched-insert rewrite, compatibility
     * level) and the wrap step that combines the parsed statements.
     */
    private final QueryExecutor queryExecutor;
    /**
     * Shared zero-length array passed as columnNames when the key carries no returning columns, so
     * parseJdbcSql gets an empty array instead of null.
     */
    private static final String[] EMPTY = new String[0];

    /**
     * 检查SQL文本是否同时匹配两个关键字模式
     * @param _sql 输入的SQL文本
     * @return 两个模式都能在SQL中找到时返回true
     */
    boolean matchesRequiredPatterns(String _sql) {
        // 日志记录方法入口
        TraceLogger.logLineInfo(Level.ALL, CommandCompleteParser.double_(""));

        // 编译关键字的正则表达式（不区分大小写）
        Pattern p1 = Pattern.compile(DispatchAbstractStatement.boolean_(""), Pattern.CASE_INSENSITIVE);
        // Both patterns must be found somewhere in the text, since find matches anywhere and not
        // only at the start; the second search runs only when the first succeeds.
        Pattern p2 = Pattern.compile(CommandCompleteParser.double_(""), Pattern.CASE_INSENSITIVE);

        // 同时存在两个关键字才返回true
        return p1.matcher(_sql).find() && p2.matcher(_sql).find();
    }

    /**
     * 检查SQL文本中是否包含特定的保留关键字
     * @param _sql 待检查的SQL语句字符串
     * @return 如果SQL匹配四个关键字模式中的任一个则返回true，否则false
     */
    boolean matchesSpecialKeywords(String _sql) {
        // 记录方法进入日志
        TraceLogger.logLineInfo(Level.ALL, DispatchAbstractStatement.boolean_(""));

        // 编译各关键字的正则表达式，忽略大小写
        Pattern p1 = Pattern.compile(CommandCompleteParser.double_(""), Pattern.CASE_INSENSITIVE);
        // All four patterns are compiled before any match runs; the return then tries them in
        // order and stops at the first hit.
        Pattern p2 = Pattern.compile(DispatchAbstractStatement.boolean_(""), Pattern.CASE_INSENSITIVE);
        
        // 记录方法执行中日志
        TraceLogger.logLineInfo(Level.ALL, CommandCompleteParser.double_(""));
        
        Pattern p3 = Pattern.compile(DispatchAbstractStatement.boolean_(""), Pattern.CASE_INSENSITIVE);
        Pattern p4 = Pattern.compile(CommandCompleteParser.double_(""), Pattern.CASE_INSENSITIVE);
        
        // 记录日志
        TraceLogger.logLineInfo(Level.ALL, DispatchAbstractStatement.boolean_(""));

        // 使用短路或操作，只要任一模式匹配就返回true
        return p1.matcher(_sql).find() ||
               p2.matcher(_sql).find() ||
               p3.matcher(_sql).find() ||
               p4.matcher(_sql).find();
    }

    /**
     * 处理原生SQL查询列表，对符合条件的语句按token进行重写
     * 
     * @param queries 待处理的SQL查询列表，不能为null
     * @throws SQLException 当处理过程中发生SQL相关错误时抛出
     * @apiNote 本方法会修改传入的NativeQuery对象
     */
    void processNativeQueries(List<NativeQuery> queries) throws SQLException {
        // 记录方法入口日志
        TraceLogger.logLineInfo(Level.ALL, DispatchAbstractStatement.boolean_(""));

        // Walks the list in place by index. A NativeQuery is rewritten only when it matches none
        // of the special keywords and both required patterns; otherwise its SQL and bind positions
        // stay untouched.
        for (int i = 0; i < queries.size(); i++) {
            // 记录循环迭代日志
            TraceLogger.logLineInfo(Level.ALL, CommandCompleteParser.double_(""));
            
            NativeQuery nativeQuery = queries.get(i);
            String sql = nativeQuery.nativeSql;
            
            // 当SQL不包含特殊关键词时才进行处理
            if (!matchesSpecialKeywords(sql)) {
                if (matchesRequiredPatterns(sql)) {
                    // 记录处理开始日志
                    TraceLogger.logLineInfo(Level.ALL, DispatchAbstractStatement.boolean_(""));
                    
                    // 构建新的SQL语句
                    StringBuilder buffer = new StringBuilder();
                    // Splits the SQL on the delimiter characters returned by
                    // CommandCompleteParser.double_. StringTokenizer drops the delimiters, so the
                    // rebuilt text contains only the separators appended after each token.
                    StringTokenizer st = new StringTokenizer(sql, CommandCompleteParser.double_(""));
                    
                    // 遍历SQL的每个token
                    while (st.hasMoreTokens()) {
                        // 记录token处理日志
                        TraceLogger.logLineInfo(Level.ALL, DispatchAbstractStatement.boolean_(""));
                        
                        String element = st.nextToken();
                        
                        // A token is rewritten only if neither exclusion pattern matches it and it
                        // still matches both required patterns. Passing the statement-level check
                        // does not guarantee that any single token qualifies.
                        if (shouldRewriteToken(element)) {
                            // 记录重写日志
                            TraceLogger.logLineInfo(Level.ALL, CommandCompleteParser.double_(""));
                            
                            // The statement is flagged as soon as a token qualifies, even if the
                            // replacement pattern then finds nothing in that token.
                            nativeQuery.forupdate = true;
                            StringBuffer sTBuffer = new StringBuffer();
                            
                            // 匹配并替换token中的关键字（仅首次匹配）
                            Pattern pattern = Pattern.compile(DispatchAbstractStatement.boolean_(""), Pattern.CASE_INSENSITIVE);
                            Matcher matcher = pattern.matcher(element);
                            
                            // Only the first match in the token is replaced, and appendReplacement
                            // treats $ and backslash in the replacement text as group references
                            // and escapes.
                            if (matcher.find()) {
                                // 记录替换操作日志
                                TraceLogger.logLineInfo(Level.ALL, CommandCompleteParser.double_(""));
                                matcher.appendReplacement(sTBuffer, DispatchAbstractStatement.boolean_(""));
                            }
                            
                            // appendTail copies the rest of the token after the replaced match, or
                            // the whole token when find failed, so no token text is dropped.
                            matcher.appendTail(sTBuffer);
                            // Every rebuilt token gets a trailing separator, so the new SQL also
                            // ends with one.
                            buffer.append(sTBuffer.toString() + CommandCompleteParser.double_(""));
                            
                            // 记录位置调整日志
                            TraceLogger.logLineInfo(Level.ALL, DispatchAbstractStatement.boolean_(""));
                            
                            // 调整绑定参数位置
                            if (nativeQuery._bindPositions != null && nativeQuery._bindPositions.length != 0) {
                                // Each bind position grows by 10 for every rewritten token. For
                                // example, positions {7, 20} become {17, 30} after one rewrite and
                                // {27, 40} after two. A null or empty array is skipped.
                                for (int j = 0; j < nativeQuery._bindPositions.length; j++) {
                                    nativeQuery._bindPositions[j] = nativeQuery._bindPositions[j] + 10;
                                }
                            }
                        } else {
                            // 记录普通token追加日志
                            TraceLogger.logLineInfo(Level.ALL, CommandCompleteParser.double_(""));
                            // Tokens that are not rewritten are copied unchanged, followed by the
                            // separator from DispatchAbstractStatement.boolean_.
                            buffer.append(element + DispatchAbstractStatement.boolean_(""));
                        }
                    }
                    
                    // 记录最终替换日志
                    TraceLogger.logLineInfo(Level.ALL, CommandCompleteParser.double_(""));
                    // The SQL is rebuilt whenever the statement-level patterns matched, even if no
                    // token qualified. In that case the tokens come back unchanged, but the
                    // original delimiters are replaced by the appended separators.
                    nativeQuery.nativeSql = buffer.toString();
                }
            }
        }
    }

    /**
     * Only stores the executor; nothing is read from it until create runs.
     */
    CachedQueryCreator(QueryExecutor queryExecutor) {
        // 记录构造函数进入日志
        TraceLogger.logLineInfo(Level.ALL, DispatchAbstractStatement.boolean_(""));
        
        // 设置查询执行器
        this.queryExecutor = queryExecutor;
    }


    /**
     * 检查给定的SQL片段是否应该被重写
     * @param _sql 待检查的SQL片段，不能为null
     * @return 当两个排除模式都不匹配且matchesRequiredPatterns返回true时返回true，否则返回false
     * @throws NullPointerException 如果_sql为null
     */
    boolean shouldRewriteToken(String _sql) {
        // 记录方法进入日志
        TraceLogger.logLineInfo(Level.ALL, DispatchAbstractStatement.boolean_(""));

        // 编译正则表达式并执行匹配检查
        Pattern p1 = Pattern.compile(CommandCompleteParser.double_(""), Pattern.CASE_INSENSITIVE);
        Pattern p2 = Pattern.compile(DispatchAbstractStatement.boolean_(""), Pattern.CASE_INSENSITIVE);
        
        // Short-circuit order: if either exclusion pattern matches, matchesRequiredPatterns is
        // never called, so its log line appears only for tokens that pass both exclusions.
        return !p1.matcher(_sql).find() 
            && !p2.matcher(_sql).find() 
            && matchesRequiredPatterns(_sql);
    }

    /**
     * 根据给定的key创建CachedQuery对象
     * @param _key 可以是字符串SQL语句或BaseQueryKey对象
     * @return 包含查询信息的CachedQuery对象
     * @throws SQLException 当SQL解析或处理出错时抛出
     */
    @Override
    public CachedQuery create(Object _key) throws SQLException {
        // 记录方法入口日志
        TraceLogger.logLineInfo(Level.ALL, CommandCompleteParser.double_(""));

        // 验证输入参数类型
        assert _key instanceof String || _key instanceof BaseQueryKey :
                DispatchAbstractStatement.boolean_("") +
                        _key.getClass() + CommandCompleteParser.double_("") + String.valueOf(_key);

        // 记录流程控制日志
        TraceLogger.logLineInfo(Level.ALL, DispatchAbstractStatement.boolean_(""));
        TraceLogger.logLineInfo(Level.ALL, CommandCompleteParser.double_(""));
        TraceLogger.logLineInfo(Level.ALL, DispatchAbstractStatement.boolean_(""));

        // 提取SQL语句和转义处理标志
        boolean escapeProcessing;
        String sql;
        // A BaseQueryKey brings its own SQL and escape flag, while a String key is the SQL itself.
        if (_key instanceof BaseQueryKey) {
            // 记录字段访问日志
            TraceLogger.logLineInfo(Level.ALL, CommandCompleteParser.double_(""));
            BaseQueryKey qr = (BaseQueryKey) _key;
            TraceLogger.logLineInfo(Level.ALL, DispatchAbstractStatement.boolean_(""));
            sql = qr.sql;
            TraceLogger.logLineInfo(Level.ALL, CommandCompleteParser.double_(""));
            escapeProcessing = qr.escapeProcessing;
        } else {
            TraceLogger.logLineInfo(Level.ALL, DispatchAbstractStatement.boolean_(""));
            // Set to false for String keys, yet the check below still processes them because it
            // tests for a String key first.
            escapeProcessing = false;
            TraceLogger.logLineInfo(Level.ALL, CommandCompleteParser.double_(""));
            sql = (String) _key;
            TraceLogger.logLineInfo(Level.ALL, DispatchAbstractStatement.boolean_(""));
        }

        // 处理JDBC转义语法
        if (_key instanceof String || escapeProcessing) {
            // 记录SQL处理日志
            TraceLogger.logLineInfo(Level.ALL, CommandCompleteParser.double_(""));
            // Rewrites JDBC escape syntax in the text. The result feeds modifyJdbcCall, so both
            // later parsing steps see the processed SQL.
            sql = Parser.replaceProcessing(
                    sql,
                    true,
                    queryExecutor.getStandardConformingStrings()
            );
            TraceLogger.logLineInfo(Level.ALL, DispatchAbstractStatement.boolean_(""));
        }

        // 初始化查询相关变量
        TraceLogger.logLineInfo(Level.ALL, CommandCompleteParser.double_(""));
        TraceLogger.logLineInfo(Level.ALL, DispatchAbstractStatement.boolean_(""));
        TraceLogger.logLineInfo(Level.ALL, CommandCompleteParser.double_(""));
        // These defaults hold for every key that is not a CallableQueryKey; only the callable
        // branch fills in the function details.
        boolean isFunction = false;
        TraceLogger.logLineInfo(Level.ALL, DispatchAbstractStatement.boolean_(""));
        boolean isOutParmBeforeFunc = false;
        
        String schemaName = null;
        String funName = null;
        String origFuncName = null;
        TraceLogger.logLineInfo(Level.ALL, CommandCompleteParser.double_(""));

        // 解析JDBC CALL语句
        final JdbcCallParseInfo callInfo = Parser.modifyJdbcCall(
                sql,
                queryExecutor.getStandardConformingStrings(),
                queryExecutor.getServerVersionNum(),
                queryExecutor.getProtocolVersion(),
                queryExecutor.getEscapeSyntaxCallMode(),
                queryExecutor.getStoreCase()
        );
        TraceLogger.logLineInfo(Level.ALL, DispatchAbstractStatement.boolean_(""));

        // 处理函数调用信息
        if (_key instanceof CallableQueryKey) {
            TraceLogger.logLineInfo(Level.ALL, CommandCompleteParser.double_(""));
            // For a CallableQueryKey, the call details (function flag, out-parameter order,
            // schema, function and original function names) all come from callInfo.
            sql = callInfo.getSql();
            TraceLogger.logLineInfo(Level.ALL, DispatchAbstractStatement.boolean_(""));
            
            isFunction = callInfo.isFunction();
            TraceLogger.logLineInfo(Level.ALL, CommandCompleteParser.double_(""));
            
            isOutParmBeforeFunc = callInfo.isOutParmBeforeFunc();
            TraceLogger.logLineInfo(Level.ALL, DispatchAbstractStatement.boolean_(""));
            
            schemaName = callInfo.getSchemaName();
            TraceLogger.logLineInfo(Level.ALL, CommandCompleteParser.double_(""));
            
            funName = callInfo.getFunName();
            origFuncName = callInfo.getOrigFuncName();
            TraceLogger.logLineInfo(Level.ALL, DispatchAbstractStatement.boolean_(""));
        } else {
            TraceLogger.logLineInfo(Level.ALL, CommandCompleteParser.double_(""));
            // Non-callable keys still take callInfo.getSql(), so the output of modifyJdbcCall
            // replaces sql in both branches; the name fields stay null.
            sql = callInfo.getSql();
            TraceLogger.logLineInfo(Level.ALL, DispatchAbstractStatement.boolean_(""));
            
            isFunction = false;
            TraceLogger.logLineInfo(Level.ALL, CommandCompleteParser.double_(""));
            
            isOutParmBeforeFunc = false;
            TraceLogger.logLineInfo(Level.ALL, DispatchAbstractStatement.boolean_(""));
        }

        // 处理参数和查询模式
        TraceLogger.logLineInfo(Level.ALL, CommandCompleteParser.double_(""));
        // String keys always count as parameterized. Any other key is cast to BaseQueryKey, which
        // the assertion above demands when assertions are enabled.
        boolean isParameterized = _key instanceof String || ((BaseQueryKey) _key).isParameterized;
        TraceLogger.logLineInfo(Level.ALL, DispatchAbstractStatement.boolean_(""));
        // Statements are split when the key is parameterized or the preferred query mode is
        // EXTENDED or later in the enum order. For example, a non-parameterized key under a mode
        // ordered before EXTENDED is parsed without splitting.
        boolean splitStatements = isParameterized ||
                queryExecutor.getPreferQueryMode().compareTo(PreferQueryMode.EXTENDED) >= 0;

        TraceLogger.logLineInfo(Level.ALL, CommandCompleteParser.double_(""));
        String[] columnNames;
        // Returning column names are used only for QueryWithReturningColumnsKey; every other key
        // gets the shared empty array.
        if (_key instanceof QueryWithReturningColumnsKey) {
            TraceLogger.logLineInfo(Level.ALL, DispatchAbstractStatement.boolean_(""));
            columnNames = ((QueryWithReturningColumnsKey) _key).columnNames;
            TraceLogger.logLineInfo(Level.ALL, CommandCompleteParser.double_(""));
        } else {
            TraceLogger.logLineInfo(Level.ALL, DispatchAbstractStatement.boolean_(""));
            columnNames = EMPTY;
            TraceLogger.logLineInfo(Level.ALL, CommandCompleteParser.double_(""));
        }

        // 解析JDBC SQL
        TraceLogger.logLineInfo(Level.ALL, DispatchAbstractStatement.boolean_(""));
        // Produces the NativeQuery list that processNativeQueries edits in place right after
        // parsing, before the list is wrapped.
        List<NativeQuery> queries = Parser.parseJdbcSql(
                sql,
                queryExecutor.getStandardConformingStrings(),
                isParameterized,
                splitStatements,
                queryExecutor.isReWriteBatchedInsertsEnabled(),
                queryExecutor.getCompatibleLevel(),
                columnNames
        );
        TraceLogger.logLineInfo(Level.ALL, CommandCompleteParser.double_(""));
        
        // 处理原生查询
        processNativeQueries(queries);

        // 创建查询对象并返回结果
        TraceLogger.logLineInfo(Level.ALL, DispatchAbstractStatement.boolean_(""));
        // wrap receives the list after any rewrite, so the Query carries the rewritten SQL and the
        // shifted bind positions.
        Query query = queryExecutor.wrap(queries);
        TraceLogger.logLineInfo(Level.ALL, CommandCompleteParser.double_(""));
        
        // The original key object is kept in the entry together with the call details, which are
        // false or null for keys that are not CallableQueryKey.
        return new CachedQuery(
                _key,
                query,
                isFunction,
                isOutParmBeforeFunc,
                schemaName,
                funName,
                origFuncName
        );
    }

}
