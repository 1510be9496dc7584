/*
 * Collects characters in a StringBuilder. On flush or close, it writes them as one string into the
 * EsClob at the current position, then advances the position by their count and clears the
 * builder.
 */
package com.prinenia.largeobject;

import com.prinenia.jdbc.EsClob;

import java.io.IOException;
import java.io.Writer;
import java.sql.SQLException;

/**
 * Writes characters into a clob from a position: they go into the clob on flush and close.
 */
public class ClobWriter extends Writer {
    private final EsClob clob;
    private long position;
    private final StringBuilder pending = new StringBuilder();

    public ClobWriter(EsClob clob, int position) {
        this.clob = clob;
        this.position = position;
    }

    @Override
    public void write(char[] cbuf, int off, int len) {
        // Makes no clob call; nothing reaches the clob until flush or close.
        pending.append(cbuf, off, len);
    }

    @Override
    public void flush() throws IOException {
        if (pending.length() == 0) {
            return;
        }
        try {
            clob.setString(position, pending.toString());
        } catch (SQLException e) {
            throw new IOException(e);
        }
        // The position moves only after setString succeeds, so a failed flush keeps the text
        // pending. For example, 4 chars written at position 1 leave the next write at 5.
        position += pending.length();
        pending.setLength(0);
    }

    @Override
    public void close() throws IOException {
        flush();
    }
}
