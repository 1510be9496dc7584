/*
 * Buffers written bytes in the inherited ByteArrayOutputStream. On flush or close, it writes them
 * into the EsBlob at the current position, then advances the position and empties the buffer.
 */
package com.prinenia.largeobject;

import com.prinenia.jdbc.CompatibleDB;
import com.prinenia.jdbc.EsBlob;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;

/**
 * Writes into a blob from a position: what is written goes into the blob on flush and close.
 */
public class BlobNewOutputStream extends ByteArrayOutputStream {
    private final EsBlob blob;
    private long position;

    public BlobNewOutputStream(EsBlob blob, int position) {
        this.blob = blob;
        this.position = position;
    }

    @Override
    public void flush() throws IOException {
        // An empty buffer makes no blob call.
        if (count == 0) {
            return;
        }
        try {
            blob.setBytes(position, buf, 0, count);
        } catch (SQLException e) {
            throw new IOException(e);
        }
        // The position advances only after setBytes succeeds, so a failed flush leaves the bytes
        // buffered. For example, 10 bytes flushed at position 5 move the next write to 15.
        position += count;
        reset();
    }

    @Override
    public void close() throws IOException {
        flush();
    }

    public static String float_(String s) { return CompatibleDB.interface_(s); }
}
