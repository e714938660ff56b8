/*
 * Wraps one private SharedPreferences file, chosen by name, behind typed put and get calls. Writes
 * use apply, which updates the in-memory copy at once and saves to disk later, so a read right
 * after a put sees the new value.
 */
package com.bralebex.floatpicture;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences store. Missing keys read as 0, 0f or null.
 */
public class storehelp {

    private SharedPreferences sp;

    public storehelp(Context c, String name) {
        sp = c.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Reports whether the key is stored at all, so a caller can tell a stored 0 from a missing
     * key.
     */
    public boolean con(String key) {
        return sp.contains(key);
    }

    public void put(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void put(String key, float value) {
        sp.edit().putFloat(key, value).apply();
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        return sp.getInt(key, 0);
    }

    public float getF(String key) {
        return sp.getFloat(key, 0f);
    }

    public String getS(String key) {
        return sp.getString(key, null);
    }
}
