/*
 * Rebuilds pgjdbc's Encoding from another instance's charset name and ASCII-number flag.
 * Charset.forName throws if that name is unknown.
 */
package com.prinenia.core;

import java.nio.charset.Charset;

/**
 * The connection's client encoding: pgjdbc's.
 */
public class Encoding extends org.postgresql.core.Encoding {
    public Encoding(org.postgresql.core.Encoding encoding) {
        super(Charset.forName(encoding.name()), encoding.hasAsciiNumbers());
    }
}
