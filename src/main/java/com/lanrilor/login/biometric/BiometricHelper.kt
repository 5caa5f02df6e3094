/*
 * Wraps AndroidX biometrics for login. It checks hardware and enrollment, keeps an auth-bound
 * keystore key named BiometricKey, tracks expiry against the last credential entry, and shows
 * either the prompt or an enrollment dialog. SDKContext preferences, the keystore and
 * BiometricManager come from Koin through get(). resetBiometricKey recreates the key and records
 * any failure in a preference that hasKeyCreationFailed reads back. showBiometricPrompt stores the
 * prompt it builds so that cancelAuthentication can stop it.
 */
package com.lanrilor.login.biometric

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.security.keystore.KeyPermanentlyInvalidatedException
import androidx.appcompat.app.AlertDialog
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.Fragment
import com.lanrilor.core.ResourceIdsR
import com.lanrilor.core.Styles
import com.lanrilor.crypto.SDKAndroidKeystore
import com.lanrilor.sdk.LanriLorSDKException
import com.lanrilor.sdk.AnchorAppEnrollmentState
import com.lanrilor.sdk.SDKManager
import com.lanrilor.sdk.context.SDKContext
import com.lanrilor.storage.PreferenceErrorListener
import com.lanrilor.util.AppLogger
import com.lanrilor.util.ReportAdapterUtils
import java.util.concurrent.Executors
import javax.crypto.Cipher
import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.parameter.parametersOf

open class BiometricHelper : KoinComponent {
    private val tag = "BiometricUtility"

    /**
     * Set by each showBiometricPrompt call and never cleared here; cancelAuthentication does
     * nothing until one has run.
     */
    private var biometricPrompt: BiometricPrompt? = null

    /**
     * The settings button opens the chosen enrollment screen; the cancel button only dismisses.
     */
    private fun showEnrollmentDialog(context: Context, enrollmentState: AnchorAppEnrollmentState?) {
        AlertDialog.Builder(context, Styles.dialogTheme).apply {
            setTitle(ResourceIdsR.enrollDialogTitle)
            setMessage(ResourceIdsR.enrollDialogMessage)
            setPositiveButton(ResourceIdsR.enrollDialogSettings) { dialog, which ->
                launchEnrollmentSettings(enrollmentState, context, dialog, which)
            }
            setNegativeButton(ResourceIdsR.enrollDialogCancel) { dialog, which ->
                dismissDialog(
                    dialog,
                    which
                )
            }
        }.show()

    }

    private fun launchEnrollmentSettings(
        enrollmentState: AnchorAppEnrollmentState?,
        context: Context,
        dialog: DialogInterface?,
        which: Int
    ) {
        val intent = Intent()

        // Android R and later get the biometric enrollment screen. Below R, profile-owner
        // enrollments (plain or COPE) get the set-new-password screen, and any other state,
        // including null, gets general security settings.
        intent.action = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Settings.ACTION_BIOMETRIC_ENROLL
        } else if (enrollmentState == AnchorAppEnrollmentState.PROFILE_OWNER_COPE
            || enrollmentState == AnchorAppEnrollmentState.PROFILE_OWNER
        ) {
            DevicePolicyManager.ACTION_SET_NEW_PASSWORD
        } else {
            Settings.ACTION_SECURITY_SETTINGS
        }
        // The context may not be an Activity, and starting an activity from a non-Activity context
        // needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    private fun dismissDialog(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }

    open fun cancelAuthentication() {
        biometricPrompt?.cancelAuthentication()
    }

    /**
     * Reads the flag that resetBiometricKey sets on failure and clears on success; false if it was
     * never written.
     */
    open fun hasKeyCreationFailed(): Boolean {
        return get<SDKContext>().getPreferences().getBoolean("biometricKeyCreationException", false)
    }

    open fun isKeyValid(): Boolean {
        // Below Android N no check is made and the key counts as valid. A missing key counts as
        // invalid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                val sdkAndroidKeystore: SDKAndroidKeystore = get()
                if (!sdkAndroidKeystore.containsKey("BiometricKey")) {
                    return false
                }
                val secretKey = sdkAndroidKeystore.getKey("BiometricKey")
                val cipher = Cipher.getInstance("AES/GCM/NoPadding")
                // The encrypt-mode init is only a probe; it throws
                // KeyPermanentlyInvalidatedException once the key has been invalidated.
                cipher.init(Cipher.ENCRYPT_MODE, secretKey)
            } catch (e: Exception) {
                // Only a permanently invalidated key counts as invalid; other failures are treated as valid.
                return e !is KeyPermanentlyInvalidatedException
            }

        }
        return true
    }

    open fun isBiometricExpired(): Boolean {
        val biometricExpiry = get<SDKContext>().getPreferences().getLong("biometricExpiryTime", 0)
        val lastCredEntryTime = get<SDKContext>().getPreferences().getLong("lastCredEntryTimeCurrentApp", 0)
        AppLogger.warnWithTag(tag, "Biometric expiry time is $biometricExpiry")
        AppLogger.warnWithTag(tag, "lastPasscodeLoginTime $lastCredEntryTime")
        // An expiry of 0 turns the check off. Example: with an expiry of 300000 ms, a last entry
        // 400000 ms ago gives 400000 > 300000, so it is expired. A missing entry time (0) also
        // counts as expired.
        return if (biometricExpiry > 0 && (lastCredEntryTime == 0L
                    || System.currentTimeMillis() - lastCredEntryTime > biometricExpiry)
        ) {
            AppLogger.warnWithTag(tag, "Biometric time expired or lastCred time not present")
            true
        } else {
            false
        }
    }

    open fun canAuthenticate(context: Context): Boolean {
        val biometricManager = get<BiometricManager> { parametersOf(context) }
        val canAuthenticate = biometricManager.canAuthenticate()
        // NONE_ENROLLED still counts, so true means usable hardware exists even with nothing
        // enrolled. isEnrolled requires BIOMETRIC_SUCCESS.
        return canAuthenticate == BiometricManager.BIOMETRIC_SUCCESS
                || canAuthenticate == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED
    }

    open fun isEnrolled(context: Context): Boolean {
        val biometricManager = get<BiometricManager> { parametersOf(context) }
        return biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS
    }

    open fun resetBiometricKey() {
        // Runs only on Android N and later with biometrics enrolled; otherwise the key and the
        // failure flag are left untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (isEnrolled(get<Context>())) {
                AppLogger.warnWithTag(tag, "resetting biometric Key")
                val keystore: SDKAndroidKeystore = get()
                try {
                    if (keystore.containsKey("BiometricKey")) {
                        keystore.deleteKey("BiometricKey")
                    }
                    // The old key is deleted before generation, so if generation then fails no
                    // BiometricKey remains.
                    keystore.generateAuthBoundKey("BiometricKey")
                    AppLogger.warnWithTag(tag, "creating new bio Key")
                    get<SDKContext>().getPreferences().edit()
                        .putBoolean("biometricKeyCreationException", false)
                        .apply()
                } catch (e: Exception) {
                    // On failure, the flag is set for hasKeyCreationFailed and the error is
                    // reported as a preference failure.
                    AppLogger.logError(tag, "Error creating biometric Key ${e.message}")
                    get<SDKContext>().getPreferences().edit()
                        .putBoolean("biometricKeyCreationException", true)
                        .apply()
                    ReportAdapterUtils.reportPreferenceFailures(
                        get<Context>(),
                        PreferenceErrorListener.PreferenceErrorCode.BIOMETRIC_KEY_CREATION_FAILURE,
                        "Error creating key with biometrics enrolled"
                    )
                }

            }
        }
    }

    open fun promptEnrollmentIfNeeded(context: Context) {
        // Enrollment state is read on the calling thread. An SDK exception leaves it null, which
        // sends the dialog to security settings below R.
        val enrollmentState = try {
            SDKManager.init(context).getAnchorAppEnrollmentStatus()
        } catch (e: LanriLorSDKException) {
            // The enrollment state stays unknown
            null
        }
        // Posting to the main looper lets this method be called from a background thread.
        Handler(Looper.getMainLooper()).post {
            showEnrollmentDialog(context, enrollmentState)
        }
    }

    fun authenticate(fragment: Fragment, callback: BiometricPrompt.AuthenticationCallback) {
        // Never allows the device-credential fallback, so the prompt always has its cancel button.
        showBiometricPrompt(fragment, callback)
    }

    open fun showBiometricPrompt(
        fragment: Fragment,
        callback: BiometricPrompt.AuthenticationCallback,
        hasForgot: Boolean = false
    ) {
        // Each call builds a new prompt on a new single-thread executor, so callbacks run off the
        // main thread and the stored prompt is replaced.
        biometricPrompt = BiometricPrompt(
            fragment,
            Executors.newSingleThreadExecutor(),
            callback
        )
        val promptInfo = BiometricPrompt.PromptInfo.Builder().apply {
            setTitle(fragment.getString(ResourceIdsR.biometricPromptTitle))
            setDescription(fragment.getString(ResourceIdsR.biometricPromptDescription))
            // When hasForgot is true, the user can fall back to the device PIN, pattern or
            // password instead of biometrics.
            setDeviceCredentialAllowed(hasForgot)
            // Without the device credential the prompt needs its cancel button.
            if (!hasForgot) {
                setNegativeButtonText(fragment.getString(ResourceIdsR.cancelLabel))
            }
        }.build()
        biometricPrompt?.authenticate(promptInfo)
    }
}
