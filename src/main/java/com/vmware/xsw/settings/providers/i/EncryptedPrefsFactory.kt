/*
 * Picks an encrypted SharedPreferences by API level: on M and newer, the AndroidX
 * EncryptedSharedPreferences with an AES256-GCM master key, SIV-encrypted keys and GCM-encrypted
 * values; below M, EncryptedPrefs.
 */
@file:JvmName("EncryptedPrefsFactory")

package com.vmware.xsw.settings.providers.i

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/**
 * Provides encrypted implementations of Android Shared Preferences.
 * Below Android M a local fallback implementation is used.
 */
fun create(appContext: Context): SharedPreferences {
  return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    val masterKey = MasterKey.Builder(appContext)
    masterKey.setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
    val masterKeyAlias = masterKey.build()
    // This is the same file name that EncryptedPrefs opens, though the two store keys and values
    // in different formats.
    val fileName = "com.vmware.xsw.settings.providers.EncryptedPreferencesProvider"
    EncryptedSharedPreferences.create(
            appContext,
            fileName,
            masterKeyAlias,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM)
  } else {
    EncryptedPrefs(appContext)
  }
}
