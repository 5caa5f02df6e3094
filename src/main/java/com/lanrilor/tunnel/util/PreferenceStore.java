/*
 * Wraps one SharedPreferences object. The shared singleton uses the app's private preferences file
 * named by Constants.SHARED_PREF_KEY, while wrap accepts any given instance. Reads pass straight
 * through with a default value. Each write opens its own editor and commits it at once, so every
 * call is a separate synchronous disk write.
 */
package com.lanrilor.tunnel.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrilor.tunnel.common.Constants;
import com.lanrilor.tunnel.sdk.BaseSdkApplication;

import java.util.Set;

/**
 * Facade to the shared preferences.
 *
 */
public class PreferenceStore {
    private final SharedPreferences prefs;

    /**
     * Created lazily by getInstance; the synchronized method ensures only one is built.
     */
    private static PreferenceStore instance;

    private PreferenceStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Each call returns a new, uncached wrapper that is independent of the singleton.
     */
    public static PreferenceStore wrap(SharedPreferences prefs) {
        return new PreferenceStore(prefs);
    }

    public static synchronized PreferenceStore getInstance() {
        if (null == instance) {
            instance = new PreferenceStore(BaseSdkApplication.getAppContext()
                    .getSharedPreferences(Constants.SHARED_PREF_KEY,
                            Context.MODE_PRIVATE));
        }

        return instance;
    }

    public boolean getBoolean(final String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(final String key, final boolean defaultValue) {
        return this.prefs.getBoolean(key, defaultValue);
    }

    /**
     * A missing key reads as -1.
     */
    public int getInt(final String key) {
        return getInt(key, -1);
    }

    public int getInt(final String key, final int defaultValue) {
        return this.prefs.getInt(key, defaultValue);
    }

    /**
     * A missing key reads as null.
     */
    public String getString(final String key) {
        return getString(key, null);
    }

    public String getString(final String key, final String defaultValue) {
        return this.prefs.getString(key, defaultValue);
    }

    public Set<String> getStringSet(final String key) {
        return getStringSet(key, null);
    }

    public Set<String> getStringSet(final String key, final Set<String> defaultValue) {
        return this.prefs.getStringSet(key, defaultValue);
    }

    /**
     * commit writes synchronously, and its success flag is discarded.
     */
    public void putBoolean(final String key, final boolean newValue) {
        this.prefs.edit().putBoolean(key, newValue).commit();
    }

    public void putInt(final String key, final int newValue) {
        this.prefs.edit().putInt(key, newValue).commit();
    }

    public void putString(final String key, final String value) {
        this.prefs.edit().putString(key, value).commit();
    }

    public void putStringSet(final String key, final Set<String> value) {
        this.prefs.edit().putStringSet(key, value).commit();
    }

    /**
     * Alias for putBoolean; the other methods ending in 2 delegate the same way.
     */
    public void putBoolean2(final String key, final boolean newValue) { putBoolean(key, newValue); }

    public void putInt2(final String key, final int newValue) { putInt(key, newValue); }

    public void putString2(final String key, final String value) { putString(key, value); }

    public void putStringSet2(final String key, final Set<String> value) { putStringSet(key, value); }

    /**
     * Committed immediately, like the put methods; removing a missing key leaves the store
     * unchanged.
     */
    public void remove(final String key) {
        this.prefs.edit().remove(key).commit();
    }

}
