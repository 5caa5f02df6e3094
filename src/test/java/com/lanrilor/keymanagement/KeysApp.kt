package com.lanrilor.keymanagement

import com.lanrilor.app.AWApplication
import com.lanrilor.crypto.CryptoStore
import com.lanrilor.keymanagement.unifiedpin.storage.SessionTokenStorage
import com.lanrilor.sdk.context.SdkContextHolder
import com.lanrilor.sdk.p2p.TimeoutPolicyProvider
import com.lanrilor.storage.databases.UnSecureDB
import org.koin.core.context.stopKoin
import java.security.cert.X509Certificate

/**
 * The host Application as the program's own: it extends AWApplication, whose delegate starts Koin
 * and the SDK context and builds UnifiedPinDependencies. It starts as the session-data process
 * does (enrollment not complete): the enrolled path's root-directory monitor names its classes in
 * hidden strings, which stay scrambled on the JVM.
 */
class KeysApp : AWApplication() {
    override fun isEnrollmentComplete() = false

    /** The app's "isEscrowDisabled" config flag; null leaves it unset. */
    var escrowDisabled: Any? = null
    /**
     * The flag is added only when set, so null leaves the inherited flags as they are.
     */
    override fun getFlags() = super.getFlags().apply { escrowDisabled?.let { put("isEscrowDisabled", it) } }
    override fun onSSLPinningValidationFailure(host: String, certificate: X509Certificate) {}
    override fun onSSLPinningRequestFailure(host: String, certificate: X509Certificate) {}

    companion object {
        /** Ends the process: the next test's app starts with no singleton of this one's. */
        @JvmStatic
        fun endProcess(app: KeysApp) {
            CryptoStore.wipe(app)
            stopKoin()
            SdkContextHolder.reset()
            UnSecureDB.resetInstance()
            // Each pair is a class and its static singleton field; clearing them makes the next
            // start build new instances.
            for ((type, field) in listOf(SessionTokenStorage::class.java to "instance", TimeoutPolicyProvider::class.java to "policy",
                    Class.forName("com.lanrilor.keymanagement.TokenAlarmScheduler") to "instance")) {
                // setAccessible lets private fields be written, and a null target in set()
                // addresses the static field.
                type.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
            }
        }
    }
}
