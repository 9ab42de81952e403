/*
 * Backs the key-value store with a private SharedPreferences file named "Data Management".
 */
package com.galrelor.android.util.store;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesStore implements KeyValueStore {
    private final SharedPreferences preferences;

    public PreferencesStore(Context context) {
        preferences = context.getSharedPreferences("Data Management", Context.MODE_PRIVATE);
    }

    @Override
    public void put(String key, String data) {
        // apply writes to disk in the background, so put returns before the value is saved.
        preferences.edit().putString(key, data).apply();
    }

    @Override
    public String get(String key) {
        // Returns null when no value is stored for the key.
        return preferences.getString(key, null);
    }

    @Override
    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
