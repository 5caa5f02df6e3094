package com.lanrilor.sdk.context

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.Signature
import android.os.Bundle
import android.util.Base64
import app.taskqueue.SuccessCallback
import com.lanrilor.crypto.CryptoStore
import com.lanrilor.sdk.configuration.TypedSettingsAccess
import com.lanrilor.sdk.context.awsdkcontext.lifecycle.DestroyPolicy
import org.robolectric.Shadows
import java.lang.reflect.Proxy
import java.security.KeyStore

/**
 * An SDK context for tests of the parts that only read the context's state, crypto, settings and
 * preferences, while SDKContextImpl is not in the build; the rest is unsupported.
 */
open class TestSdkContext(
    private val ctx: Context,
    private val crypto: CryptoStore,
    private val settings: TypedSettingsAccess? = null
) : SDKContext() {
    /**
     * getState returns this field, and tests set it directly. Changing it does not go through the
     * state manager, and the manager's updates do not change it.
     */
    var sdkState = State.INITIALIZED
    private val states = SDKStateManager()
    override fun setContext(context: Context) {}
    override fun getContext() = ctx
    override fun getState() = sdkState
    override fun getStateManager() = states
    override fun getCredentialStore() = crypto
    /**
     * These three are plain shared-preferences files named "d", "s" and "c", not the secure
     * provider's tables.
     */
    override fun getDefaultPreferences(): SharedPreferences = ctx.getSharedPreferences("d", 0)
    override fun getSdkPreferences(): SharedPreferences = ctx.getSharedPreferences("s", 0)
    override fun getCredentialPreferences(): SharedPreferences = ctx.getSharedPreferences("c", 0)
    override fun initFromContext(context: Context) = unsupported()
    override fun initWithKey(context: Context, keyBytes: ByteArray) = unsupported()
    override fun initWithCredentials(context: Context, credential: CryptoStore) = unsupported()
    override fun initWithEntropy(context: Context, encryptionEntropy: ByteArray, decryptionEntropy: ByteArray): Boolean = unsupported()
    override fun close(event: DestroyPolicy.Event): Boolean = unsupported()
    override fun isDestroyInProgress() = false
    /**
     * With close unsupported and no destroy ever in progress, callers have no close to wait on.
     */
    override fun isCloseSupported() = false
    override fun checkCompliance(listener: SuccessCallback<Boolean>) = unsupported()
    override fun getKeyStore() = unsupported()
    override fun getClientCertificateStorage() = unsupported()
    override fun getPinningSettings() = unsupported()
    override fun getBaseDataModel() = unsupported()
    override fun getAppPreferences() = unsupported()
    override fun getPreferencesMap() = unsupported()
    /**
     * Settings given at construction are returned on every call. Without them, the call throws.
     */
    override fun getSdkSettings() = settings ?: unsupported()
    override fun getAppSettings() = unsupported()
    override fun scheduleBeaconSampling(timeInMilliseconds: Int) = unsupported()
    override fun scheduleCommandsFetch(timeInMilliseconds: Int) = unsupported()
    override fun scheduleComplianceCheck(timeInMilliseconds: Int): Boolean = unsupported()
    override fun scheduleSdkSettingsFetch(timeInMilliseconds: Int) = unsupported()

    /**
     * Returning Nothing lets each override keep its declared type while always throwing.
     */
    private fun unsupported(): Nothing = throw UnsupportedOperationException()

    companion object {
        /**
         * Signs the app with the test certificate and gives SDK settings whose lists (allowed and
         * managed apps) name the app with it, so the secure preferences provider trusts its caller.
         */
        fun allowOwnPackage(context: Context): TypedSettingsAccess {
            val pkcs12 = KeyStore.getInstance("PKCS12")
            TestSdkContext::class.java.getResourceAsStream("/bradaria/authentication.p12").use { pkcs12.load(it, "derived-pass".toCharArray()) }
            val certificate = pkcs12.getCertificate("derived").encoded
            Shadows.shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).signatures = arrayOf(Signature(certificate))
            // Maps the package name to the Base64 of its certificate. Base64.DEFAULT wraps lines
            // and ends with a newline.
            val list = Bundle().apply { putString(context.packageName, Base64.encodeToString(certificate, Base64.DEFAULT)) }
            // Every getBundle call, whatever its key, returns the same bundle, so every list names
            // the package. Any other method throws with its name.
            return Proxy.newProxyInstance(TypedSettingsAccess::class.java.classLoader, arrayOf(TypedSettingsAccess::class.java)) { _, method, _ ->
                if (method.name == "getBundle") list else throw UnsupportedOperationException(method.name)
            } as TypedSettingsAccess
        }
    }
}
