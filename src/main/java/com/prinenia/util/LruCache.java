package com.prinenia.util;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache of at most a given number of entries that drops the least recently used one.
 */
public class LruCache<K, V> {

    /**
     * Makes the value for a key not in the cache.
     */
    public interface CreateAction<K, V> {
        V create(K key) throws SQLException;
    }

    private final CreateAction<K, V> createAction;
    private final Map<K, V> cache;

    public LruCache(final int maxEntries, CreateAction<K, V> createAction) {
        this.createAction = createAction;
        this.cache = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > maxEntries;
            }
        };
    }

    public synchronized V borrow(K key) throws SQLException {
        V value = cache.get(key);
        if (value == null) {
            value = createAction.create(key);
            cache.put(key, value);
        }
        return value;
    }
}
