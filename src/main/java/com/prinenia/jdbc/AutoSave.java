/*
 * Lists three autosave modes as plain constants with no fields or methods.
 */
package com.prinenia.jdbc;

public enum AutoSave {
    NEVER, ALWAYS, CONSERVATIVE
}
