/*
 * Backs PrivacyStore2 with Android SharedPreferences, keeping every value as a string; apply
 * writes to disk asynchronously.
 */
package com.lanrilor.privacy

import android.content.SharedPreferences

class SharedPreferencesProvider(private val sharedPref: SharedPreferences) : PrivacyStore2 {


    override fun putValue(prefKey: String, value: String?) {
        sharedPref?.edit()?.putString(prefKey, value)?.apply()

    }

    override fun getValue(prefKey: String, value: String?): String? {
        return sharedPref?.getString(prefKey, value)

    }
}
