package com.lanrilor.sdk.context;

import android.content.SharedPreferences;

import org.json.JSONArray;

import java.util.LinkedHashSet;
import java.util.Set;

import app.taskqueue.HttpRequestHelper;

/**
 * Editor of a SecurePreferences. Values are kept as text; a later edit of a key replaces an
 * earlier one. apply shows the edits at once and writes them on the preferences' queue; commit
 * writes them before it returns.
 */
public class SecurePreferenceEditor implements SharedPreferences.Editor {
    private final SecurePreferences preferences;
    private final Set<EditOperation> operations = new LinkedHashSet<>();
    private boolean clear;

    public SecurePreferenceEditor(SecurePreferences preferences) {
        this.preferences = preferences;
    }

    private SharedPreferences.Editor add(EditOperation operation) {
        synchronized (operations) {
            // Remove then add puts an equal operation last, keeping the set in order of last edit.
            operations.remove(operation);
            operations.add(operation);
        }
        return this;
    }

    private Set<EditOperation> takeOperations() {
        synchronized (operations) {
            // A copy is handed over, so later edits start a fresh batch.
            Set<EditOperation> taken = new LinkedHashSet<>(operations);
            operations.clear();
            return taken;
        }
    }

    @Override
    public SharedPreferences.Editor putString(String key, String value) {
        // A null value becomes a remove, as SharedPreferences.Editor specifies.
        return value == null ? remove(key) : add(EditOperation.put(key, value));
    }

    @Override
    public SharedPreferences.Editor putStringSet(String key, Set<String> values) {
        // Stored as JSON array text, so {"a","b"} becomes ["a","b"] in the set's iteration order.
        return values == null ? remove(key) : putString(key, new JSONArray(values).toString());
    }

    @Override
    public SharedPreferences.Editor putInt(String key, int value) {
        return putString(key, String.valueOf(value));
    }

    @Override
    public SharedPreferences.Editor putLong(String key, long value) {
        return putString(key, String.valueOf(value));
    }

    @Override
    public SharedPreferences.Editor putFloat(String key, float value) {
        return putString(key, String.valueOf(value));
    }

    @Override
    public SharedPreferences.Editor putBoolean(String key, boolean value) {
        return putString(key, String.valueOf(value));
    }

    @Override
    public SharedPreferences.Editor remove(String key) {
        return add(EditOperation.delete(key));
    }

    @Override
    public SharedPreferences.Editor clear() {
        // Held as a flag until commit or apply, which reset it for the next batch.
        clear = true;
        return this;
    }

    @Override
    public boolean commit() {
        // The flag is read and reset before the operations are taken, so each batch carries its
        // clear once.
        boolean wasCleared = clear;
        clear = false;
        return preferences.mergeOperations(takeOperations(), wasCleared);
    }

    @Override
    public void apply() {
        boolean wasCleared = clear;
        clear = false;
        preferences.applyEdits(takeOperations(), wasCleared);
        // apply returns before the write; commitPending runs later on the "SecurePreferences"
        // queue.
        HttpRequestHelper.getInstance().post("SecurePreferences", preferences::commitPending);
    }
}
