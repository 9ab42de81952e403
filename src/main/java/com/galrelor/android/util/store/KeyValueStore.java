/*
 * Contract for storing, reading and deleting string values by string key.
 */
package com.galrelor.android.util.store;

public interface KeyValueStore {
    void put(String key, String data);

    String get(String key);

    void remove(String key);
}
