package com.prinenia.jdbc;

/**
 * What is known of a result column's source; cached per connection.
 */
public class FieldMetadata {
    public static class Key {
    }
}
