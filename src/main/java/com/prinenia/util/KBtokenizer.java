/*
 * Splits a string at a delimiter character while tracking bracket depth, and keeps the pieces for
 * getSize and getToken. Its static helpers trim a string and strip one matching pair of outer
 * brackets.
 */
package com.prinenia.util;

import com.prinenia.jdbc.CompatibleDB;

import java.util.ArrayList;
import java.util.List;

public class KBtokenizer {

    private final List<String> tokens = new ArrayList<String>();

    // splits at each delim that is not nested inside (), [], <> or {}
    public KBtokenizer(String string, char delim) {
        // One counter serves all four bracket kinds, so "(a]" counts as balanced. A stray closer
        // drops the count below zero and stops splitting until an opener restores it.
        int nest = 0;
        int start = 0;
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            if (c == '(' || c == '[' || c == '<' || c == '{') {
                nest++;
            } else if (c == ')' || c == ']' || c == '>' || c == '}') {
                nest--;
            } else if (c == delim && nest == 0) {
                tokens.add(string.substring(start, i));
                start = i + 1;
            }
        }
        // The tail is always added, so an empty string gives one empty token and n top-level
        // delimiters give n+1 tokens. For example, "a,(b,c),d" with ',' gives a, (b,c) and d.
        tokens.add(string.substring(start));
    }

    public int getSize() {
        return tokens.size();
    }

    public String getToken(int n) {
        return tokens.get(n);
    }

    public static String removeAngle(String s) {
        return remove(s, "<", ">");
    }

    public static String removeBox(String s) {
        return remove(s, "[", "]");
    }

    public static String removeCurlyBrace(String s) {
        return remove(s, "{", "}");
    }

    private static String remove(String s, String open, String close) {
        s = s.trim();
        // Only the outermost pair is removed, and only when both ends match. "{a}" gives a, while
        // "{a" comes back only trimmed.
        if (s.startsWith(open) && s.endsWith(close)) {
            return s.substring(open.length(), s.length() - close.length());
        }
        return s;
    }

    public static String false_(String s) { return CompatibleDB.interface_(s); }
}
