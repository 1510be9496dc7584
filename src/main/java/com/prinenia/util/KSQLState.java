package com.prinenia.util;

public enum KSQLState {

    DATA_TYPE_MISMATCH("42804");

    private final String state;

    KSQLState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }
}
