/*
 * Wraps named SharedPreferences files with fixed defaults for missing keys. getInstance hands out
 * one wrapper per name, and every read and write fetches the preferences from the application
 * context, so the first use needs AppBootstrap to hold the app. A stored value equal to its
 * default (-1, false, "") cannot be told apart from a missing key.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * One SharedPreferences file per name. Missing keys read as "", -1, false or an empty set.
 */
public class SharedPrefs {

    /**
     * A plain HashMap, so every access goes through the synchronized getInstance.
     */
    private static final Map<String, SharedPrefs> INSTANCES = new HashMap<>();

    private final String name;

    private SharedPrefs(String name) {
        this.name = name;
    }

    /**
     * Repeated calls with the same name return the same wrapper; a null name is stored as a key
     * like any other.
     */
    public static synchronized SharedPrefs getInstance(String name) {
        SharedPrefs prefs = INSTANCES.get(name);
        if (prefs == null) {
            prefs = new SharedPrefs(name);
            INSTANCES.put(name, prefs);
        }
        return prefs;
    }

    public void putString(String key, String value) {
        // apply changes the in-memory values at once and writes to disk in the background, so a
        // read right after a put sees the new value.
        sp().edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public void putStringSet(String key, Set<String> values) {
        sp().edit().putStringSet(key, values).apply();
    }

    public String getString(String key) {
        return sp().getString(key, "");
    }

    public int getInt(String key) {
        // -1 marks a missing key, so a stored -1 reads as missing.
        return sp().getInt(key, -1);
    }

    public long getLong(String key) {
        return sp().getLong(key, -1L);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sp().getBoolean(key, defaultValue);
    }

    public Set<String> getStringSet(String key) {
        // Missing keys give an immutable empty set, so callers must not add to it.
        return sp().getStringSet(key, Collections.<String>emptySet());
    }

    public void remove(String key) {
        sp().edit().remove(key).apply();
    }

    private SharedPreferences sp() {
        // Looked up on every call rather than held, so the wrapper keeps no Context.
        return AppBootstrap.getApp().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
