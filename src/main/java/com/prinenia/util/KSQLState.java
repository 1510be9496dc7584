package com.prinenia.util;

public enum KSQLState {

    CONNECTION_UNABLE_TO_CONNECT("08001"),
    DATA_TYPE_MISMATCH("42804");

    private final String state;

    KSQLState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }
}
