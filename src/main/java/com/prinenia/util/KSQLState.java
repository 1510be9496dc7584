/*
 * Names SQLState codes, and each constant returns its five-character string.
 */
package com.prinenia.util;

public enum KSQLState {

    NO_DATA("02000"),
    CONNECTION_UNABLE_TO_CONNECT("08001"),
    CONNECTION_DOES_NOT_EXIST("08003"),
    INVALID_PARAMETER_VALUE("22023"),
    IN_FAILED_SQL_TRANSACTION("25P02"),
    NOT_IMPLEMENTED("0A000"),
    DATA_TYPE_MISMATCH("42804");

    private final String state;

    KSQLState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }

    /**
     * Tests only the 08 prefix, so any code that begins with 08 counts, whether listed here or
     * not. A null state gives false.
     */
    public static boolean isConnectionError(String state) {
        return state != null && state.startsWith("08");
    }
}
