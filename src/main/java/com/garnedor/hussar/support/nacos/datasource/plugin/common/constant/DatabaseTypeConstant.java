/*
 * Holds database type names plus two routines that turn an encoded string back into text by XOR
 * with a key built from the calling class and method name. Each routine walks the input from its
 * last character to its first, uses one key character for every two input characters, and wraps
 * the key when it runs out. The same input therefore gives different text when it is called from a
 * different place.
 */
package com.garnedor.hussar.support.nacos.datasource.plugin.common.constant;

/**
 * 数据库类型常量类.
 *
 */
public class DatabaseTypeConstant {

    /**
     * MySQL数据库占位符.
     */
    public static final String MYSQL = "";

    /**
     * DM数据库占位符.
     */
    public static final String DM = "";

    /**
     * PostgreSQL数据库占位符.
     */
    public static final String POSTGRESQL = "postgresql";

    /**
     * GAUSS数据库占位符.
     */
    public static final String GAUSS = "gauss";

    /**
     * KINGBASE数据库占位符.
     */
    public static final String KINGBASE = "kingbase";

    /**
     * OSCAR数据库占位符.
     */
    public static final String OSCAR = "oscar";

    /**
     * 1.
     *
     */
    private static final int DECODE_NUM1 = 1;

    /**
     * 2.
     *
     */
    private static final int DECODE_NUM2 = 2;

    /**
     * 4.
     *
     */
    private static final int DECODE_NUM4 = 4;

    /**
     * 5.
     *
     */
    private static final int DECODE_NUM5 = 5;

    /**
     * decode字段中分段截取后解码操作.
     * 密钥由调用方的类名和方法名组成.
     * @param str 需要解码的字段
     * @return 解码后的字符串
     */
    public static String try_(String str) {
        // Index 1 of the stack trace is the method that called try_, so moving the call into
        // another class or method, or into a helper, changes the key.
        StackTraceElement caller = (new RuntimeException()).getStackTrace()[1];
        // Inserting at 0 puts the class name first, so the key is the class name followed by the
        // method name, the same order char_ builds with append.
        String publicKey = new StringBuffer(caller.getMethodName()).insert(0, caller.getClassName()).toString();
        int size = str.length();
        char[] ret = new char[size];
        int secretIndex;
        // Both indexes start at the last character of the input and of the key; an empty input
        // skips the loop and returns an empty string.
        int testIndex = secretIndex = publicKey.length() - 1;
        for (int i = size - 1, j = testIndex; i >= 0; ) {
            // Shifts bind tighter than XOR, so this character is XORed with the key character,
            // with 80 (5 << 4) and with 8 (4 << 1).
            ret[i] = (char) (publicKey.charAt(j) ^ str.charAt(i) ^ DECODE_NUM5 << DECODE_NUM4 ^ DECODE_NUM4 << DECODE_NUM1);
            --i;

            if (i < 0) {
                break;
            }
            // The second character of a pair reuses the same key character, masked with 80 and 1,
            // and then j steps back. For an input of length 5 and key length k, positions 4 and 3
            // use key index k-1, positions 2 and 1 use k-2, and position 0 uses k-3.
            ret[i] =  (char) (publicKey.charAt(j--) ^ str.charAt(i) ^ (DECODE_NUM5 << DECODE_NUM4) ^ DECODE_NUM1);
            --i;

            // Wrapping lets inputs longer than twice the key length keep decoding.
            if (j < 0) {
                j = secretIndex;
            }
        }
        return new String(ret);
    }

    /**
     * decode字段中分段截取后解码操作.
     * 密钥由调用方的类名和方法名组成.
     * @param str 需要解码的字段
     * @return 解码后的字符串
     */
    public static String char_(String str) {
        StackTraceElement caller = (new RuntimeException()).getStackTrace()[1];
        String publicKey = new StringBuffer(caller.getClassName()).append(caller.getMethodName()).toString();
        int size = str.length();
        char[] ret = new char[size];
        int secretIndex;
        int testIndex = secretIndex = publicKey.length() - 1;
        for (int i = size - 1, j = testIndex; i >= 0; ) {
            // Same backward walk as try_, but both characters of each pair are XORed with 64 (4 <<
            // 4) and 4 (2 << 1).
            ret[i] = (char) (publicKey.charAt(j) ^ str.charAt(i) ^ DECODE_NUM4 << DECODE_NUM4 ^ DECODE_NUM2 << DECODE_NUM1);
            --i;

            if (i < 0) {
                break;
            }
            ret[i] =  (char) (publicKey.charAt(j--) ^ str.charAt(i) ^ DECODE_NUM4 << DECODE_NUM4 ^ DECODE_NUM2 << DECODE_NUM1);
            --i;

            if (j < 0) {
                j = secretIndex;
            }
        }
        return new String(ret);
    }

}
