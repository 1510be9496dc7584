package com.prinenia.core;

/**
 * A server version, as its number (e.g. 120000).
 */
public interface Version extends org.postgresql.core.Version {
}
