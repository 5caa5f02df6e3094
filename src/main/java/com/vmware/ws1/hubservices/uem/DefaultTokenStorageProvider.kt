/*
 * Stores one hub service token as Gson JSON under a single key in the SDK context's secure
 * preferences. Writes and removals go through an editor committed with apply, and a read that
 * finds malformed JSON clears the stored value, so later reads return null.
 */
package com.vmware.ws1.hubservices.uem

import android.content.SharedPreferences
import com.lanrilor.sdk.context.SDKContext
import com.lanrilor.util.AppLogger
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.vmware.ws1.hubservices.TokenStore
import com.vmware.ws1.hubservices.model.HubServiceToken

private const val TAG = "DefaultStorageProvider"
private const val TOKEN_PREFERENCE_KEY = "hub_service_client_token_pref_key"

class DefaultTokenStorageProvider(private val sdkContext: SDKContext) : TokenStore {
    private val gson: Gson = Gson()
    /**
     * This getter runs on every access, so each call uses whatever secure preferences object the
     * SDK context returns at that moment.
     */
    private val sharedPreferences: SharedPreferences
        get() = sdkContext.sdkSecurePreferences

    override fun clearToken() {
        sharedPreferences
                .edit()
                .remove(TOKEN_PREFERENCE_KEY)
                .apply()
    }

    override fun getToken(): HubServiceToken? {
        val token = sharedPreferences
                .getString(TOKEN_PREFERENCE_KEY, "")
        // A missing key and an empty stored string both give null, because the default passed
        // above is an empty string.
        return if (token.isNullOrEmpty()) {
            null
        } else {
            try {
                gson.fromJson(token, HubServiceToken::class.java)
            } catch (e: JsonSyntaxException) {
                AppLogger.errorWithTag(TAG, "Error processing hub service token . Clearing it")
                clearToken()
                null
            }
        }
    }

    override fun persistToken(token: HubServiceToken) {
        AppLogger.debugWithTag(TAG, "persistToken() called")
        sharedPreferences
                .edit()
                .apply {
                    putString(
                            TOKEN_PREFERENCE_KEY, gson.toJson(token)
                    )
                }
                .apply()
    }
}
