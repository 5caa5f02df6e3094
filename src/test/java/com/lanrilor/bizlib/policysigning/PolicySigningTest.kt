package com.lanrilor.bizlib.policysigning

import android.os.Bundle
import com.lanrilor.crypto.provider.AWSecurityProvider
import com.lanrilor.sdk.context.SdkApp
import com.lanrilor.sdk.context.SdkContextHolder
import com.lanrilor.sdk.context.SdkStart
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.console.ConsoleServer
import java.security.Security
import java.util.Base64

/** Policy signing through the helper the program binds in Koin, against the console stand-in's chain. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SdkApp::class)
class PolicySigningTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var console: ConsoleServer
    private val prefs get() = SdkContextHolder.getContext().preferences
    /**
     * The port is whatever follows the colon in "host:port".
     */
    private val port get() = console.host().substringAfter(':').toInt()

    @Before
    fun setUp() {
        console = ConsoleServer.start()
        SdkStart.start(app)
        SdkContextHolder.current().initWithKey(app, "1234".toByteArray())
        // The key store provider the full start-up registers
        Security.insertProviderAt(AWSecurityProvider(app), 1)
        // An app built with policy signing, and a console whose version has it
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData =
            Bundle().apply { putBoolean("policySigning", true) }
        // Enrolled as the login leaves it: the console's address stored as "https://host:port"
        get(SDKDataModel::class.java).apply { setGroupId("group"); setServerUrl(console.host()) }
        prefs.edit().putString("console_version", "9.2.0.0").commit()
    }

    @After
    fun tearDown() {
        console.stop()
        Security.removeProvider("AWSecurityProvider")
        SdkStart.stop()
        // The process ends: its key store and the secrets it held go
        com.lanrilor.crypto.CryptoStore.wipe(app)
        com.lanrilor.crypto.util.SecureWiper.wipe(101, 100)
    }

    /**
     * Builds the headers the console sends; 1.2.840.10045.4.3.4 is the ECDSA-with-SHA512 OID.
     */
    private fun signed(body: ByteArray, signature: String = console.policySignature(body)) =
        mapOf("x-aw-policy-signature-oid" to listOf("1.2.840.10045.4.3.4"), "x-aw-policy-signature" to listOf(signature))

    @Test
    fun theFetchedChainIsKeptAndRepliesAreCheckedAgainstItsLeaf() {
        console.policySigning()
        val helper = get(PolicySigningHelper::class.java)

        // A successful refresh returns 1; a refused chain returns 0, as the next test shows.
        assertEquals(1, helper.refreshPolicySigningState())

        assertTrue(helper.isPolicySigningEnabled)
        // The two certificates of the fetched chain are kept.
        assertEquals(2, prefs.getInt("policy_signing_cert_chain_length", 0))
        // Any signature the console makes passes, also one whose r begins with a zero byte
        var body: ByteArray
        var signature: String
        var i = 0
        // Changes the body until the signature's first decoded byte is zero, about 256 tries on
        // average.
        do {
            body = "{\"Settings\":${i++}}".toByteArray()
            signature = console.policySignature(body)
        } while (Base64.getDecoder().decode(signature)[0] != 0.toByte())
        assertEquals(PolicySigningResult.SUCCESS, helper.validateNetworkResponse(body, signed(body, signature), "localhost", port, "/settings", Any()))
        // The same signature over a different body must fail.
        assertEquals(PolicySigningResult.POLICY_SIGNING_SIGNATURE_VALIDATION_FAILED,
            helper.validateNetworkResponse("{\"Settings\":-1}".toByteArray(), signed(body, signature), "localhost", port, "/settings", Any()))
        // The OID header alone is not enough; the signature header is required.
        assertEquals(PolicySigningResult.POLICY_SIGNING_HEADER_MISSING,
            helper.validateNetworkResponse(body, mapOf("x-aw-policy-signature-oid" to listOf("1.2.840.10045.4.3.4")), "localhost", port, "/settings", Any()))
    }

    @Test
    fun aChainOutOfOrderIsRefusedAndDroppedAndAConsoleWithoutOneTurnsSigningOff() {
        console.policySigning()
        // Reversing the chain puts the certificates out of order, and the helper must refuse it.
        console.policySigningChain = console.policySigningChain.reversedArray()
        val helper = get(PolicySigningHelper::class.java)

        assertEquals(0, helper.refreshPolicySigningState())
        // A default of -1 tells a stored 0 apart from a missing key: the dropped chain leaves the
        // length at 0.
        assertEquals(0, prefs.getInt("policy_signing_cert_chain_length", -1))

        console.policySigningChain = null
        assertEquals(1, helper.refreshPolicySigningState())
        assertFalse(helper.isPolicySigningEnabled)
        val body = "{}".toByteArray()
        // With signing off, an unsigned reply passes.
        assertEquals(PolicySigningResult.SUCCESS, helper.validateNetworkResponse(body, emptyMap(), "localhost", port, "/settings", Any()))
    }
}
