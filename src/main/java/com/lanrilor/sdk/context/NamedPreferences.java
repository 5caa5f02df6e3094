package com.lanrilor.sdk.context;

import android.content.Context;

/**
 * Preferences of one name, kept as that category of the app settings table.
 */
class NamedPreferences extends AppSharedPreferences implements ReleasablePreferences {
    NamedPreferences(Context context, String name) {
        // release empties memory only; values in this category stay stored.
        super(context, name);
    }
}
