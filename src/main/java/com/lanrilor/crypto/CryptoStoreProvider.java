/*
 * Lazily builds one PreferencesCryptoStore using double-checked locking; volatile publishes it
 * safely, and the application context avoids retaining an Activity.
 */
package com.lanrilor.crypto;

import android.content.Context;

/**
 * Holds the single preferences backed CryptoStore2 instance.
 */

class CryptoStoreProvider {
    private CryptoStoreProvider(){/*no op*/}
    private static volatile CryptoStore2 instance;

    public static CryptoStore2 getInstance(Context context) {
        if (instance == null) {
            synchronized (CryptoStoreProvider.class) {
                if (instance == null) {
                    instance = new PreferencesCryptoStore(context.getApplicationContext());
                }
            }
        }
        return instance;
    }
}
