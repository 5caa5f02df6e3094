/*
 * Exercises the SDK's revocation check manager against a local OCSP responder that issues and
 * revokes certificates and counts the queries it receives. setUp starts the SDK, the responder and
 * the key store provider, then initialises the SDK context with a fixed key. tearDown undoes each
 * of these steps and restores the saved trust store properties. Two smaller tests cover config
 * equality and the defaults used when reading a config from JSON.
 */
package com.lanrilor.revocationcheck

import android.os.Looper
import com.lanrilor.crypto.CryptoStore
import com.lanrilor.crypto.provider.AWSecurityProvider
import com.lanrilor.crypto.util.SecureWiper
import com.lanrilor.sdk.context.SDKContextImpl
import com.lanrilor.sdk.context.SdkApp
import com.lanrilor.sdk.context.SdkContextHolder
import com.lanrilor.sdk.context.SdkStart
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.ocsp.OcspResponder
import java.security.Security

/** The SDK's OCSP check of TLS certificates against a CA's responder, with its cache and listeners. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SdkApp::class)
class RevocationCheckManagerTest {
    /**
     * A getter, so each use fetches the application Robolectric provides for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The JVM trust store properties as they were when the test object was made, mapped from name
     * to value, with null for any that were unset, so tearDown can put them back.
     */
    private val trustSettings = listOf("javax.net.ssl.trustStore", "javax.net.ssl.trustStoreType", "javax.net.ssl.trustStorePassword")
            .associateWith { System.getProperty(it) }
    private lateinit var responder: OcspResponder

    @Before
    fun setUp() {
        SdkStart.start(app)
        responder = OcspResponder.start()
        // The SDK key store's provider, which the enrolled start-up registers
        Security.insertProviderAt(AWSecurityProvider(app), 1)
        SdkContextHolder.current().initWithKey(app, "1234".toByteArray())
    }

    @After
    fun tearDown() {
        responder.stop()
        Security.removeProvider("AWSecurityProvider")
        // Puts each saved property back, or clears it where it had been unset, since
        // System.setProperty rejects a null value.
        trustSettings.forEach { (name, value) -> if (value == null) System.clearProperty(name) else System.setProperty(name, value) }
        SdkStart.stop()
        CryptoStore.wipe(app)
        SecureWiper.wipe(101, 100)
    }

    @Test
    fun theResponderIsAskedOnceACertificateAndARevokedOneIsBlockedAndHeard() {
        val sdk = SdkContextHolder.current() as SDKContextImpl
        // The TLS settings as an older SDK kept them: the manager moves them into its config
        sdk.sharedPreferences.edit().putInt("tls_ocsp_enabled", 1).putString("tls_revocation_check_url", responder.url())
                .putInt("tls_revocation_check_use_aia", 0).putInt("tls_revocation_check_strictness_setting", 1).commit()
        val good = responder.issue("good.example")
        val bad = responder.issue("bad.example")
        // Only bad is revoked before the first check, so the first lookup for good gets a good
        // answer.
        responder.revoke(bad)
        val manager = sdk.revocationCheckManager
        val heard = mutableListOf<RevocationCheckResponse>()
        manager.registerListener(object : RevocationCheckListener {
            override fun onRevocationResult(status: Int, response: RevocationCheckResponse) { heard += response }
        })

        // Type 1 selects the TLS check whose settings were stored above. The chain is the leaf
        // certificate followed by the responder's root.
        val first = manager.checkRevocation(1, arrayOf(good, responder.root()))!!
        // good is revoked only after its answer has been stored. A second check that still reports
        // status 0 therefore shows that the cached answer was used.
        responder.revoke(good)
        // Query counts taken before and after the cached check; equal counts mean that check sent
        // no request.
        val asked = responder.queries.get()
        val cached = manager.checkRevocation(1, arrayOf(good, responder.root()))!!
        val askedAfterCache = responder.queries.get()
        val revoked = manager.checkRevocation(1, arrayOf(bad, responder.root()))!!
        // Runs whatever was posted to the main looper, such as listener callbacks, before heard is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(0, first.status)
        assertTrue(first.usagePolicy.allowUsage)
        // A stored answer stands until it expires: the responder is not asked again
        assertEquals(0, cached.status)
        assertTrue(asked > 0)
        assertEquals(asked, askedAfterCache)
        // Status 0 marks a good certificate and 1 a revoked one. In this test only the revoked
        // result blocks usage and reaches the listener.
        assertEquals(1, revoked.status)
        assertFalse(revoked.usagePolicy.allowUsage)
        assertEquals(listOf(revoked), heard)
        // S/MIME checks were not switched on
        assertNull(manager.checkRevocation(3, arrayOf(good, responder.root())))
    }

    @Test
    fun configsWhoseUrlsDifferOnlyInCaseAreOneKey() {
        val lower = RevocationCheckConfig.Builder().setRevocationCheckUrl("http://ocsp.example/check").build()
        val upper = RevocationCheckConfig.Builder().setRevocationCheckUrl("http://OCSP.example/check").build()

        // Equal configs must share a hash code for a set holding one to find the other; here the
        // URLs differ only in the case of the host.
        assertTrue(hashSetOf(lower).contains(upper))
    }

    @Test
    fun aStoredConfigLackingKeysKeepsTheDefaultsForThem() {
        val config = RevocationCheckConfig.fromJson("""{"revocationCheckUsingOCSPEnabled":1}""")

        // JSON keys that are absent take the Builder defaults, so the parsed config equals one
        // built with only the OCSP flag set.
        assertEquals(RevocationCheckConfig.Builder().setRevocationCheckUsingOCSPEnabled(1).build(), config)
    }
}
