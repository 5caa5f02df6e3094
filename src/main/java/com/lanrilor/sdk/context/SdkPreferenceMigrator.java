package com.lanrilor.sdk.context;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

/**
 * Moves the values an earlier SDK kept in plain shared preferences ("sdk_preferences") into the
 * SDK context's secure preferences, then empties the plain file.
 */
public final class SdkPreferenceMigrator {
    static final String LEGACY_PREFERENCES = "sdk_preferences";

    private SdkPreferenceMigrator() {
    }

    private static SharedPreferences legacyPreferences() {
        // Opened through the current SDK context on each call, so that context must already hold
        // an Android context.
        return SdkContextHolder.getSdkContext().getContext().getSharedPreferences(LEGACY_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Drops the plain values without moving them.
     */
    public static void clearLegacyState() {
        legacyPreferences().edit().clear().commit();
    }

    /**
     * Copies every plain value into the secure preferences under its own key, then clears the
     * plain file.
     */
    @SuppressWarnings("unchecked")
    public static void applyMigration() {
        SharedPreferences legacy = legacyPreferences();
        Map<String, ?> values = legacy.getAll();
        // Nothing to move: the secure preferences are not opened and no commit runs.
        if (values.isEmpty()) {
            return;
        }
        SharedPreferences.Editor editor = SdkContextHolder.getSdkContext().getPreferences().edit();
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(entry.getKey(), (Float) value);
            } else if (value instanceof Set) {
                // SharedPreferences stores no set type other than a set of strings.
                editor.putStringSet(entry.getKey(), (Set<String>) value);
            } else if (value != null) {
                editor.putString(entry.getKey(), value.toString());
            }
        }
        editor.commit();
        // The plain file is emptied only after the secure commit, so a run stopped earlier leaves
        // the values in place to move again.
        clearLegacyState();
    }
}
