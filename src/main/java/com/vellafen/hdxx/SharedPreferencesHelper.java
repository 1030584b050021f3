/*
 * Wraps one private SharedPreferences file, opened once in the constructor and reused. getInt
 * falls back to the caller's default when the key is missing. putInt uses commit, which writes
 * synchronously, so the value is on disk before the call returns.
 */
package com.vellafen.hdxx;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own SharedPreferences file of the given name; each put is stored at once, so a later
 * launch, or a receiver in a process without an activity, reads it.
 */
public class SharedPreferencesHelper {
    private SharedPreferences sharedPreferences;

    public SharedPreferencesHelper(Context context, String name) {
        sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        return sharedPreferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        sharedPreferences.edit().putInt(key, value).commit();
    }
}
