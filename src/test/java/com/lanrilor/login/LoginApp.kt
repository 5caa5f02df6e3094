package com.lanrilor.login

import android.content.Context
import android.content.Intent
import java.security.Security
import com.lanrilor.crypto.provider.AWSecurityProvider
import com.lanrilor.crypto.CryptoStore
import com.lanrilor.crypto.openssl.OpenSSLCryptUtil
import com.lanrilor.storage.databases.DatabaseFactory
import com.lanrilor.app.AWApplication
import com.lanrilor.login.session.LoginSessionManager
import com.lanrilor.sdk.context.SDKContext
import com.lanrilor.sdk.context.SdkContextHolder
import com.lanrilor.sdk.context.SdkStart
import java.security.cert.X509Certificate
import com.lanrilor.log.LogInfoProviderHolder
import org.robolectric.util.ReflectionHelpers
import com.lanrilor.core.compliance.ComplianceReporter
import com.lanrilor.keymanagement.unifiedpin.storage.SessionTokenStorage

/**
 * The host app of the login tests: the program's own start-up (Koin, the SDK context factory).
 * It starts as a process without the full set-up, whose root watcher names its paths through
 * hidden strings that stay scrambled on the host (README).
 */
class LoginApp : AWApplication() {
    override fun isEnrollmentComplete() = false
    override fun onSSLPinningRequestFailure(host: String?, certificate: X509Certificate?) {}
    override fun onSSLPinningValidationFailure(host: String?, certificate: X509Certificate?) {}
    override fun mainActivityIntent() = Intent(HOME)

    companion object {
        /** The action of the host app's main screen, which the login opens. */
        const val HOME = "com.lanrilor.login.test.HOME"

        /** SDK settings: passcode login with a five-minute timeout. */
        const val PASSCODE_POLICY = "<wap-provisioningdoc id=\"1\" name=\"SDK\">" +
            "<characteristic uuid=\"p1\" type=\"PasscodePoliciesV2\">" +
            "<parm name=\"AuthenticationType\" value=\"1\"/><parm name=\"PasscodeTimeout\" value=\"300\"/>" +
            "</characteristic></wap-provisioningdoc>"

        /**
         * The SDK context keyed as after enrollment, holding the given SDK settings. The app is
         * signed and marked as the SDK's test build, whose packages its secure preferences
         * provider lets in (on a device the maker's signature does).
         */
        @JvmStatic
        fun startSdk(app: Context, settings: String): SDKContext {
            SdkStart.signAsTestBuild(app)
            // A fresh key store, and the key store provider the full start-up registers.
            OpenSSLCryptUtil.initialize(app)
            CryptoStore.wipe(app)
            DatabaseFactory.getInstance().closeAll()
            Security.insertProviderAt(AWSecurityProvider(app), 1)
            val sdk = SdkContextHolder.current()
            sdk.initWithKey(app, "0123456789abcdef0123456789abcdef".toByteArray())
            sdk.sdkSettings.loadSettings(settings)
            return sdk
        }

        /** Drops the process-wide session, login settings and Koin container for the next test. */
        @JvmStatic
        fun reset() {
            LoginSessionManager.clearSession()
            SdkLoginSettings.resetInstance()
            SdkStart.stop()
            Security.removeProvider("AWSecurityProvider")
            // The log settings source is set once a process, by the start's logging step
            ReflectionHelpers.setStaticField(LogInfoProviderHolder::class.java, "provider", null)
            ReflectionHelpers.setStaticField(ComplianceReporter::class.java, "instance", null)
            // The token cache the pin falls back to without a hardware key store
            ReflectionHelpers.setStaticField(SessionTokenStorage::class.java, "instance", null)
        }
    }
}
