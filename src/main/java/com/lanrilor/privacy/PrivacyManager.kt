/*
 * Keeps the privacy-consent flags in SharedPreferences and launches the privacy screen. init must
 * run first: it stores the preferences, fills in missing defaults, builds the PrivacyStore and the
 * listener registry, and checks any stored accepted configuration. showPrivacyScreen then compares
 * the configuration's content hash with the stored one to decide whether consent is needed again,
 * starts the activity, and registers the listener that deliverResult later notifies.
 */
package com.lanrilor.privacy

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import com.lanrilor.privacy.changeNotification.ChangeSet
import com.lanrilor.privacy.networking.ApiListenerRegistry
import com.lanrilor.privacy.networking.NetworkHandler
import com.lanrilor.privacy.ui.AWPrivacyMainActivity
import com.squareup.moshi.JsonEncodingException

object PrivacyManager {
    /**
     * Null until init; every read and write below goes through ?. so calls made earlier change
     * nothing and return the fallback.
     */
    private var prefs: SharedPreferences? = null
    lateinit var privacySettings: PrivacyStore
    var syncClient: NetworkHandler.DefaultNetworkHandler? = null
        private set
    var networkService: ApiListenerRegistry? = null
        private set
    private var changeSet: ChangeSet? = null
    private var callback: PrivacyListener? = null
    var config: AWPrivacyConfig? = null
        private set

    /**
     * Writes only keys that are absent, so values already chosen survive; with no preferences the
     * editor is null and nothing happens.
     */
    private fun initDefaults() {
        val settings = prefs
        val writer = settings?.edit()
        if (settings == null || !settings.contains("privacyaccpted")) {
            writer?.putBoolean("privacyaccpted", false)
        }
        if (settings == null || !settings.contains("datasharingoptinstatus")) {
            writer?.putBoolean("datasharingoptinstatus", false)
        }
        if (settings == null || !settings.contains("datasharingdiapresnted")) {
            writer?.putBoolean("datasharingdiapresnted", false)
        }
        if (settings == null || !settings.contains("userconsentrequired")) {
            writer?.putBoolean("userconsentrequired", true)
        }
        if (settings == null || !settings.contains("configdatahash")) {
            writer?.putString("configdatahash", "default")
        }
        writer?.apply()
    }

    fun init(pref: SharedPreferences) {
        prefs = pref
        initDefaults()
        val store = SharedPreferencesProvider(pref)
        privacySettings = PrivacyStore(store)
        // Must follow the PrivacyStore assignment, because isConfigAccepted reads the lateinit
        // privacySettings, which throws if still unset.
        isConfigAccepted()
        networkService = ApiListenerRegistry(privacySettings)
    }

    fun clearPreferences() {
        // Removes the five consent keys and then rewrites their defaults;
        // PRIVACY_CONFIG_ACCEPTED_CONFIGURATION is not removed here.
        prefs?.edit()?.remove("configdatahash")?.remove("userconsentrequired")?.remove("privacyaccpted")?.remove("datasharingdiapresnted")
            ?.remove("datasharingoptinstatus")?.apply()
        initDefaults()
    }

    fun isUserConsentRequired(): Boolean = getBoolean("userconsentrequired", true)

    fun showPrivacyScreen(context: Context, awPrivacyConfig: AWPrivacyConfig, callback: PrivacyListener) {
        config = awPrivacyConfig
        this.callback = callback
        handleConfigChange(awPrivacyConfig)
        val intent = Intent()
        intent.setClass(context, AWPrivacyMainActivity::class.java)
        // Needed because the given context need not be an Activity, and starting an activity from
        // another context without this flag throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (awPrivacyConfig.applicationName == null) {
            awPrivacyConfig.applicationName =
                context.applicationInfo.loadLabel(context.packageManager).toString()
        }
        intent.putExtra("privacyconfigdata", awPrivacyConfig)
        intent.putExtra("PREVIEW_PRIVACY_POLICY", false)
        context.startActivity(intent)
    }

    private fun handleConfigChange(config: AWPrivacyConfig) {
        val hash: String = config.computeContentHash()
        // A missing key yields the computed hash, which counts as unchanged. Example: initDefaults
        // stores "default", so a config hashing to anything else takes this branch and, unless
        // ignored, sets userconsentrequired to true and both the presented and accepted flags to
        // false.
        if (prefs?.getString("configdatahash", hash) != hash) {
            if (config.isIgnoreConfigurationChanges || changeSet != null) return
            prefs?.edit()?.putBoolean("userconsentrequired", true)?.putBoolean("datasharingdiapresnted", false)?.putBoolean(
                "privacyaccpted", false)?.apply()
        } else if (config.isDataSharingShow) {
            // With an unchanged hash, consent is required again only when the data-sharing dialog
            // is to be shown and has not yet been marked presented.
            if (config.isDataSharingShow && !getBoolean("datasharingdiapresnted", false)) {
                putBoolean("userconsentrequired", true)
            }
        }
    }

    fun deliverResult(result: PrivacyResult) {
        callback?.handleEvent(result)
    }

    fun getPermissionLabelRes(permissionType: AWPrivacyPermissionType): Int {
        // The when has no else branch, so a new AWPrivacyPermissionType case stops compilation
        // until it gets a label here.
        return when (permissionType) {
            AWPrivacyPermissionType.PERMISSION_CAMERA -> PrivacyResourceIds.camera
            AWPrivacyPermissionType.PERMISSION_CONTACTS -> PrivacyResourceIds.contacts
            AWPrivacyPermissionType.PERMISSION_LOCATION_SERVICES -> PrivacyResourceIds.location
            AWPrivacyPermissionType.PERMISSION_PHOTO_GALLERY -> PrivacyResourceIds.photoGallery
            AWPrivacyPermissionType.PERMISSION_NOTIFICATION -> PrivacyResourceIds.notification
            AWPrivacyPermissionType.PERMISSION_STORAGE -> PrivacyResourceIds.storage
            AWPrivacyPermissionType.PERMISSION_FINGERPRINT -> PrivacyResourceIds.fingerprint
            AWPrivacyPermissionType.PERMISSION_PHONE -> PrivacyResourceIds.phone
            AWPrivacyPermissionType.PERMISSION_NETWORK -> PrivacyResourceIds.network
            AWPrivacyPermissionType.PERMISSION_CALENDAR -> PrivacyResourceIds.calendar
        }
    }

    // Returns true when a stored accepted configuration was found invalid and the preferences were reset.
    fun isConfigAccepted(): Boolean {
        // Missing or empty data returns false; a parsed config with an enterprise policy
        // description returns false without touching preferences; any other parsed config, or
        // malformed JSON, clears preferences and returns true. Other exceptions propagate.
        val data = prefs?.getString("PRIVACY_CONFIG_ACCEPTED_CONFIGURATION", null)
        var result = false
        if (data != null && data.isNotEmpty()) {
            try {
                val setting: AWPrivacyConfig? = privacySettings.parseConfig(data)
                if (setting?.enterprisePolicyDescription != null) {
                    return false
                }
                clearPreferences()
            } catch (e: JsonEncodingException) {
                clearPreferences()
            }
            result = true
        }
        return result
    }

    /**
     * Returns false, not the given default, while prefs is null.
     */
    fun getBoolean(prefKey: String, z: Boolean): Boolean = prefs?.getBoolean(prefKey, z) ?: false

    fun putBoolean(prefKey: String, z: Boolean) {
        prefs?.edit()?.putBoolean(prefKey, z)?.apply()
    }
}
