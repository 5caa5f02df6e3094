package com.lanrilor.sdk.context;

import android.content.Context;

/**
 * The SDK context's default preferences: the SDK settings table of the secure preferences.
 */
class DefaultPreferences extends SecurePreferences implements ReleasablePreferences {
    DefaultPreferences(Context context) {
        // release empties memory only; values stored in this table remain.
        super(1, context);
    }
}
