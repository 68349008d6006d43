/*
 * Three operations on text values by key; CacheManager implements them with one file per key.
 */
package com.jaltelio.QDReader.core.cache;

/**
 * A store of text values by key.
 */
public interface CacheStore {

    void put(String key, String value);

    boolean contains(String key);

    void clear();
}
