/*
 * Buffers raw bytes. On flush or close, it decodes them with the given charset name into a String
 * and writes that string into the EsClob at the current position. The position then advances by
 * the decoded length in chars, not in bytes.
 */
package com.prinenia.largeobject;

import com.prinenia.jdbc.CompatibleDB;
import com.prinenia.jdbc.EsClob;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;

/**
 * Writes bytes in the given encoding into a clob from a position: they go into the clob on flush and close.
 */
public class ClobOutputStream extends ByteArrayOutputStream {
    private final EsClob clob;
    private long position;
    private final String encoding;

    public ClobOutputStream(EsClob clob, int position, String encoding) {
        this.clob = clob;
        this.position = position;
        this.encoding = encoding;
    }

    @Override
    public void flush() throws IOException {
        if (count == 0) {
            return;
        }
        // An unknown charset name makes toString throw UnsupportedEncodingException, which is an
        // IOException.
        String text = toString(encoding);
        try {
            clob.setString(position, text);
        } catch (SQLException e) {
            throw new IOException(e);
        }
        // For example, six UTF-8 bytes forming two three-byte characters advance the position by
        // 2. After a failed setString the position and buffer stay as they were.
        position += text.length();
        reset();
    }

    @Override
    public void close() throws IOException {
        flush();
    }

    public static String enum_(String s) { return CompatibleDB.interface_(s); }
}
