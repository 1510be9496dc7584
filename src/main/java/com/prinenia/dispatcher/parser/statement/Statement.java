/*
 * Immutable result of SqlParser.doParse: the SQL text and its dispatch type code, one of
 * SqlParser's TYPE_ constants or 0 when no statement was found.
 */
package com.prinenia.dispatcher.parser.statement;

public class Statement {
    private final String commandText;
    private final int sqlType;

    public Statement(String commandText, int sqlType) {
        this.commandText = commandText;
        this.sqlType = sqlType;
    }

    public String getCommandText() {
        return commandText;
    }

    public int getSQLType() {
        return sqlType;
    }
}
