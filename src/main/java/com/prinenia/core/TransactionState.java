/*
 * Three transaction states, IDLE, OPEN and FAILED, with no behaviour attached.
 */
package com.prinenia.core;

public enum TransactionState {
    IDLE, OPEN, FAILED
}
