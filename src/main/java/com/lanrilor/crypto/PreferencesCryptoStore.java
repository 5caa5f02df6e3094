/*
 * Keeps the crypto store's values in a private SharedPreferences file and writes each one with a
 * synchronous commit, so the value is on disk before the setter returns. The constructor opens
 * that file and then moves matching values out of the app's default preferences. getSalt and
 * getVector return an empty string when a value is absent, whereas getMasterKey returns null.
 */
package com.lanrilor.crypto;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.lanrilor.util.AppLogger;
import com.lanrilor.util.SecurePreferenceUtils;

import java.util.Arrays;

class PreferencesCryptoStore implements CryptoStore2{

    SharedPreferences preferences;

    public PreferencesCryptoStore(Context context) {
        preferences = context.getSharedPreferences("awsdk_preferences", Context.MODE_PRIVATE);
        migrateLegacyPreferences(context);
    }

    @Override
    public void setKeystoreVersion(int version) {
        preferences.edit().putInt("keystore_version", version).commit();
    }

    @Override
    public void clearVector() {
        preferences.edit().remove("Vector").commit();
    }

    @Override
    public void setSalt(String data) {
        preferences.edit().putString("konami_code", data).commit();
    }

    @Override
    public void clear() {
        // Passes the three secret entries to SecurePreferenceUtils.zeroizePreferences before
        // removing them along with the escrow flag; keystore_version is left in place.
        SecurePreferenceUtils.zeroizePreferences(preferences, Arrays.asList("master_encryption_key", "konami_code", "Vector"));
        preferences.edit()
                .remove("master_encryption_key")
                .remove("keyIsEscrowed")
                .remove("konami_code")
                .remove("Vector").commit();
    }

    @Override
    public void setMasterKey(String cacheData) {
        preferences.edit().putString("master_encryption_key", cacheData).commit();
    }

    @Override
    public String getVector() {
        return preferences.getString("Vector", "");
    }

    @Override
    public void setKeyEscrowed(boolean b) {
        preferences.edit().putBoolean("keyIsEscrowed", b).commit();
    }

    @Override
    public String getMasterKey() {
        return preferences.getString("master_encryption_key", null);
    }

    @Override
    public String getSalt() {
        return preferences.getString("konami_code", "");
    }

    @Override
    public void setVector(String data) {
        preferences.edit().putString("Vector", data).commit();
    }

    public void migrateLegacyPreferences(Context context) {
        // Already migrated once the master key is stored in the SDK preferences
        if(preferences.contains("master_encryption_key")) {
            return;
        }
        SharedPreferences legacy = PreferenceManager.getDefaultSharedPreferences(context);
        // Legacy strings that are absent are written as null, which SharedPreferences treats as a
        // removal, so the master key stays missing and this migration runs again on the next
        // construction.
        preferences.edit().putString("Vector", legacy.getString("Vector", null))
                .putBoolean("keyIsEscrowed", legacy.getBoolean("keyIsEscrowed", false))
                .putString("konami_code", legacy.getString("konami_code", null))
                .putString("master_encryption_key", legacy.getString("master_encryption_key", null))
                .commit();
        // Legacy keys are removed only after the copy has been committed; hashed_dk is dropped
        // without being copied.
        legacy.edit().remove("Vector")
                .remove("keyIsEscrowed")
                .remove("konami_code")
                .remove("master_encryption_key")
                .remove("hashed_dk")
                .commit();
        AppLogger.debugWithTag("MasterKeyStore", "Migration Complete");
    }
}
