/*
 * Saves strings under random UUID keys in one shared store and hands each value back once.
 */
package com.galrelor.android.util.store;

import java.util.UUID;

public class StoreAccess {
    /**
     * Must be set through setStore before save or take is called.
     */
    private static KeyValueStore store;

    public static void setStore(KeyValueStore store){
        StoreAccess.store = store;
    }

    public static String save(String data) {
        String key = UUID.randomUUID().toString();
        store.put(key, data);
        return key;
    }

    public static String take(String key) {
        String value = store.get(key);
        // Removing the entry after reading makes each key single-use, so a second take with the
        // same key finds nothing stored.
        store.remove(key);
        return value;
    }
}
