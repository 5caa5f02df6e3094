/*
 * Narrows the secure preference store to one category of app settings. Every row read, inserted or
 * deleted carries a settingsCategory equal to the name passed in, so several categories can share
 * one table without touching each other's keys.
 */
package com.lanrilor.sdk.context;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.lanrilor.util.AppLogger;

class AppSharedPreferences extends SecurePreferences {
    public AppSharedPreferences(Context context, String category) {
        // Mode 2 points the base class at the appSettingsTable URI. The base constructor stores
        // category before it starts the background load, so the first queryRows call already
        // filters by category.
        super(2, context, category);
    }

    @Override
    protected ContentProviderOperation.Builder createDeleteOperation(final String key) {
        final ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(contentUri);
        // Matching both columns means that deleting key "a" in category "x" leaves "a" in every
        // other category intact.
        builder.withSelection("settingsCategory = ? AND settingsKey = ?", new String[] { category, key });
        return builder;
    }

    @Override
    protected ContentProviderOperation.Builder createInsertOperation(String key, String value) {
        final ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(contentUri)
                .withValue("settingsCategory", category)
                .withValue("settingsKey", key)
                .withValue("settingsValue", value);
        return builder;
    }

    @Override
    protected int deleteAll() {
        AppLogger.debugWithTag("AppSharedPreferences", "delete all settings for category " + category);
        ContentResolver contentResolver = context.getContentResolver();
        // Returns the row count the provider reports, and counts only rows of this category.
        return contentResolver.delete(contentUri, "settingsCategory = ?", new String[]{category});
    }

    @Override
    protected Cursor queryRows() {
        ContentResolver contentResolver = context.getContentResolver();
        return contentResolver.query(contentUri, projection, "settingsCategory = ?", new String[] {category}, null);
    }
}
