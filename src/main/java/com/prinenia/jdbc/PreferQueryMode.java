package com.prinenia.jdbc;

/**
 * Which protocol the driver prefers for queries, from the simplest to the most cached.
 */
public enum PreferQueryMode {
    SIMPLE, EXTENDED_FOR_PREPARED, EXTENDED, EXTENDED_CACHE_EVERYTHING
}
