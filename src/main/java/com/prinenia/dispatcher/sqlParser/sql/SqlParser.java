/*
 * Decides where the dispatcher sends a SQL text. doParse first forces a write if the connection's
 * master keyword appears anywhere, ignoring case. Otherwise tokenize drops comments, literals and
 * dollar-quoted bodies, the tokens are split at each ";", and classify judges each statement
 * against the connection's lists. The first write decides at once; otherwise the result is 5 if
 * any statement gave 5, else 2, and 0 for text with no statement.
 */
package com.prinenia.dispatcher.sqlParser.sql;

import com.prinenia.dispatcher.entity.DispatchConnection;
import com.prinenia.dispatcher.parser.statement.Statement;
import com.prinenia.jdbc.CompatibleDB;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Classifies a SQL text for the dispatcher: 1 write (master), 2 read (standby), 5 every node (as SET).
 */
public class SqlParser {
    public static final int TYPE_WRITE = 1;
    public static final int TYPE_READ = 2;
    public static final int TYPE_ALL = 5;

    /**
     * Only statements starting with these words, or with "{" for a call escape, can be reads; any
     * other first word makes a write.
     */
    private static final List<String> READ_WORDS = Arrays.asList("select", "with", "values", "table", "show");
    private static final List<String> WRITE_WORDS = Arrays.asList("insert", "update", "delete", "merge", "into");
    private static final List<String> LOCK_WORDS = Arrays.asList("share", "no", "key");
    private static final List<String> WRITE_FUNCTIONS = Arrays.asList("nextval", "setval");
    private static final Pattern DOLLAR_TAG = Pattern.compile("\\$[A-Za-z_]*\\$");

    private final String sql;
    private final String strategyValue;

    public SqlParser(String sql, String strategyValue) {
        this.sql = sql;
        this.strategyValue = strategyValue;
    }

    public Statement doParse(DispatchConnection conn) {
        String keyword = conn.masterKeyword;
        if (keyword != null && !keyword.isEmpty() && sql.toLowerCase().contains(keyword.toLowerCase())) {
            return new Statement(sql, TYPE_WRITE);
        }
        List<String> tokens = tokenize(sql);
        int type = 0;
        int start = 0;
        // Runs to tokens.size() inclusive so the text after the last ";" is classified too:
        // "select 1; select 2" gives two segments, each [select]. Empty segments, as in ";;", are
        // skipped.
        for (int i = 0; i <= tokens.size(); i++) {
            if (i < tokens.size() && !tokens.get(i).equals(";")) {
                continue;
            }
            if (i > start) {
                int t = classify(tokens.subList(start, i), conn);
                if (t == TYPE_WRITE) {
                    return new Statement(sql, TYPE_WRITE);
                }
                // Once any statement gives 5 the result stays 5, so "set a=1; select 1" and
                // "select 1; set a=1" both give 5.
                if (type != TYPE_ALL) {
                    type = t;
                }
            }
            start = i + 1;
        }
        return new Statement(sql, type);
    }

    public String getStrategyValue() {
        return strategyValue;
    }

    private static int classify(List<String> tk, DispatchConnection conn) {
        int i = 0;
        // Leading parentheses are skipped, so "(select 1) union ..." starts at select. The loop
        // stops at the last token, so a segment of only "(" is judged by "(" and becomes a write.
        while (i < tk.size() - 1 && tk.get(i).equals("(")) {
            i++;
        }
        String first = tk.get(i);
        if (first.equals("set") || first.equals("reset")) {
            return TYPE_ALL;
        }
        // JDBC call escape {call f(?)} / {? = call f(?)}: a select of the function
        if (!READ_WORDS.contains(first) && !first.equals("{")) {
            return TYPE_WRITE;
        }
        int type = TYPE_READ;
        for (int j = i; j < tk.size(); j++) {
            String w = tk.get(j);
            String next = j + 1 < tk.size() ? tk.get(j + 1) : "";
            // Any write word anywhere (into in "select x into t"), a row lock such as "for share"
            // or "for no key update", or a listed temp table makes a write.
            if (WRITE_WORDS.contains(w) || w.equals("for") && LOCK_WORDS.contains(next) || listed(conn.tempTables, w)) {
                return TYPE_WRITE;
            }
            // A name just before "(" counts as a function call. For example, nextval in "select
            // nextval('s')" makes a write unless the white list names it.
            if (next.equals("(")) {
                boolean writing = listed(conn.blackList, w) || WRITE_FUNCTIONS.contains(w.substring(w.lastIndexOf('.') + 1));
                // The master function list forces a write even for a white-listed name; the white
                // list only overrides the black list and nextval/setval.
                if (listed(conn.masterFunctionList, w) || writing && !listed(conn.whiteList, w)) {
                    return TYPE_WRITE;
                }
                if (listed(conn.allSendFunctionList, w)) {
                    type = TYPE_ALL;
                }
            }
        }
        return type;
    }

    private static boolean listed(List<String> list, String name) {
        // Matches the whole dotted name or its last part, so "app.f" is found through an entry
        // "app.f" or "f". Matching is exact, so entries must be lower-case to match unquoted
        // names.
        return list != null && (list.contains(name) || list.contains(name.substring(name.lastIndexOf('.') + 1)));
    }

    // names (unquoted ones lower-cased, dotted parts joined), and the tokens ( ) { } ;
    static List<String> tokenize(String s) {
        List<String> out = new ArrayList<>();
        int n = s.length();
        int i = 0;
        while (i < n) {
            char c = s.charAt(i);
            Matcher tag;
            if (s.startsWith("--", i)) {
                // A line comment ends at the newline, which the next pass skips; with no newline
                // the rest of the text is dropped.
                i = s.indexOf('\n', i);
                i = i < 0 ? n : i;
            } else if (s.startsWith("/*", i)) {
                i = s.indexOf("*/", i + 2);
                i = i < 0 ? n : i + 2;
            } else if (c == '\'') {
                i = skipQuoted(s, i, '\'');
            } else if (c == '$' && (tag = DOLLAR_TAG.matcher(s).region(i, n)).lookingAt()) {
                // The body runs to the next copy of the same tag, so "$f$ select 1 $f$" leaves no
                // token; with no closing tag the rest is dropped.
                int end = s.indexOf(tag.group(), tag.end());
                i = end < 0 ? n : end + tag.group().length();
            } else if (c == '"' || Character.isLetter(c) || c == '_') {
                StringBuilder name = new StringBuilder();
                i = readName(s, i, name);
                // Dotted parts join into one token only when a name starts after the dot: "s.t" is
                // one token, while in "t.*" the ".*" is dropped.
                while (i + 1 < n && s.charAt(i) == '.' && (s.charAt(i + 1) == '"' || Character.isLetter(s.charAt(i + 1)) || s.charAt(i + 1) == '_')) {
                    i = readName(s, i + 1, name.append('.'));
                }
                out.add(name.toString());
            } else {
                if ("(){};".indexOf(c) >= 0) {
                    out.add(String.valueOf(c));
                }
                i++;
            }
        }
        return out;
    }

    private static int readName(String s, int i, StringBuilder name) {
        if (s.charAt(i) == '"') {
            int end = skipQuoted(s, i, '"');
            // Undoes doubled quotes inside a quoted name; Math.max keeps the range valid when a
            // lone quote ends the text.
            name.append(s.substring(i + 1, Math.max(i + 1, end - 1)).replace("\"\"", "\""));
            return end;
        }
        int j = i;
        while (j < s.length() && (Character.isLetterOrDigit(s.charAt(j)) || s.charAt(j) == '_' || s.charAt(j) == '$')) {
            j++;
        }
        name.append(s.substring(i, j).toLowerCase());
        return j;
    }

    private static int skipQuoted(String s, int i, char quote) {
        int j = i + 1;
        while (j < s.length()) {
            if (s.charAt(j) != quote) {
                j++;
            } else if (j + 1 < s.length() && s.charAt(j + 1) == quote) {
                j += 2;
            } else {
                return j + 1;
            }
        }
        return j;
    }

    public static String protected_(String s) {
        return CompatibleDB.interface_(s);
    }
}
