/*
 * Holds a fixed host and port pair. toString joins them as host:port, so localhost and 5432 give
 * localhost:5432. The static package_ returns CompatibleDB.interface_ of its argument.
 */
package com.prinenia.util;

import com.prinenia.jdbc.CompatibleDB;

/**
 * A server's host and port.
 */
public class HostSpec {
    private final String host;
    private final int port;

    public HostSpec(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }

    public static String package_(String s) { return CompatibleDB.interface_(s); }
}
