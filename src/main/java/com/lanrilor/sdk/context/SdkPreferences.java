package com.lanrilor.sdk.context;

import android.content.Context;

/**
 * The SDK's own preferences: the "sdk" category of the app settings table.
 */
class SdkPreferences extends AppSharedPreferences implements ReleasablePreferences {
    SdkPreferences(Context context) {
        // release empties memory only; values in the "sdk" category stay stored.
        super(context, "sdk");
    }
}
