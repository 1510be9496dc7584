/*
 * Names four database dialects and checks a compatibility-level string against each, ignoring
 * case, with a missing or blank level counting as pg. It also reverses a character transform keyed
 * by the caller's class and method names.
 */
package com.prinenia.jdbc;

public class CompatibleDB {
    public static final String ORACLE = "oracle";
    public static final String MYSQL = "mysql";
    public static final String SQLSERVER = "sqlserver";
    public static final String PG = "pg";

    /**
     * Decodes a string, using the caller's class and method names as the key.
     */
    public static String interface_(String encoded) {
        // Frame 1 is the direct caller, so calling this through a helper method changes the key
        // and the output.
        StackTraceElement caller = new RuntimeException().getStackTrace()[1];
        // The key is the class name followed by the method name.
        String key = (new StringBuffer(caller.getMethodName())).insert(0, caller.getClassName()).toString();

        int length = encoded.length();
        char[] chars = new char[length];
        int evenMask = 5 << 3 ^ 2;
        int oddMask = (2 ^ 5) << 4 ^ (3 << 2 ^ 1);
        int lastKeyIndex = key.length() - 1;
        int keyIndex = lastKeyIndex;

        // Works from the end in pairs: each pair shares one key character, the later position
        // using one fixed mask and the earlier the other. For five characters, positions 4 and 3
        // use the key's last character, 2 and 1 the one before, and 0 the third from last.
        for (int index = length - 1; index >= 0; ) {
            chars[index] = (char)(oddMask ^ (encoded.charAt(index) ^ key.charAt(keyIndex)));
            index--;
            if (index < 0) {
                break;
            }

            chars[index] = (char)(evenMask ^ (encoded.charAt(index) ^ key.charAt(keyIndex)));
            index--;
            keyIndex--;
            if (keyIndex < 0) {
                // Wraps to the key's end when the input is longer than twice the key.
                keyIndex = lastKeyIndex;
            }
        }

        return new String(chars);
    }

    public static boolean oracle(String compatibleLevel) {
        return ORACLE.equalsIgnoreCase(compatibleLevel);
    }

    public static boolean mysql(String compatibleLevel) {
        return MYSQL.equalsIgnoreCase(compatibleLevel);
    }

    public static boolean sqlserver(String compatibleLevel) {
        return SQLSERVER.equalsIgnoreCase(compatibleLevel);
    }

    public static boolean pg(String compatibleLevel) {
        // Null or blank returns true, so unset levels are treated as pg.
        if (compatibleLevel != null && !"".equals(compatibleLevel.trim())) {
            return PG.equalsIgnoreCase(compatibleLevel);
        } else {
            return true;
        }
    }

    public static boolean notPg(String compatibleLevel) {
        // For every input the result is the negation of pg, including false for null or blank.
        if (compatibleLevel != null && !"".equals(compatibleLevel.trim())) {
            if (PG.equalsIgnoreCase(compatibleLevel)) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    public CompatibleDB() {
    }
}
