/*
 * Checks the feature module that AWApplication builds once its flags enable it. A stored config
 * payload with a matching hash sets feature states at start, and a payload changed without its
 * hash is removed once the SDK state turns INITIALIZED. A payload loaded after start refreshes the
 * states, and ConfigValidator reports a distinct error code for each kind of bad signature.
 * FeatureApp switches the module on and keeps enrollment incomplete, and tearDown clears the
 * static caches so each test starts as a fresh process would.
 */
package com.lanrilor.feature

import android.util.Base64
import cache.SourceCache
import com.lanrilor.app.AWApplication
import com.lanrilor.crypto.openssl.OpenSSLCryptUtil
import com.lanrilor.feature.remoteconfig.RemoteFeatureSource
import com.lanrilor.feature.validation2.ConfigValidator
import com.lanrilor.feature.validation2.PayloadValidationResult
import com.lanrilor.login.LoginApp
import com.lanrilor.sdk.configuration.ConfigFlags
import com.lanrilor.sdk.context.SDKContext
import com.lanrilor.util.CertificateUtils
import java.io.File
import java.security.MessageDigest
import java.security.cert.X509Certificate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

/** An app that turns the feature module on through its config flags, as a host app does. */
class FeatureApp : AWApplication() {
    override fun isEnrollmentComplete() = false
    /**
     * put returns the flags, so the override hands on the base flags with the module switched on.
     */
    override fun getFlags(): ConfigFlags = super.getFlags().put("isFeaturedModuleEnabled", true)
    override fun onSSLPinningRequestFailure(host: String?, certificate: X509Certificate?) {}
    override fun onSSLPinningValidationFailure(host: String?, certificate: X509Certificate?) {}
}

/** The feature module as the program's start-up builds it, with the remote config it keeps. */
@RunWith(RobolectricTestRunner::class)
@Config(application = FeatureApp::class)
class FeatureModuleTest {
    private val app get() = RuntimeEnvironment.getApplication() as FeatureApp
    private val koin get() = KoinContextHandler.get()

    @After
    fun tearDown() {
        LoginApp.reset()
        // The process ends: the feature configs it cached and its first load go
        ReflectionHelpers.getField<MutableMap<String, Any?>>(SourceCache, "sources").clear()
        ReflectionHelpers.setStaticField(RemoteFeatureSource::class.java, "initialFetchDone", false)
    }

    @Test
    fun storedConfigDecidesAtStartAndATamperedCopyIsDropped() {
        val sdk = LoginApp.startSdk(app, LoginApp.PASSCODE_POLICY)
        // The SDK's own criterion: the first entry names another app, the second this one.
        val payload = """{"features":{"enable_x86_fips":[
            {"state":"UNAVAILABLE","criterion_map":{"rm.ws1sdk":{"packageName":["other.app"]}}},
            {"state":"DISABLED","criterion_map":{"rm.ws1sdk":{"packageName":["${app.packageName}"]}}}]}}"""
        // The hash kept next to the payload is SHA-256 over the payload's UTF-8 bytes, Base64
        // encoded; the check later in this test shows the module compares the two.
        val hash = Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(payload.toByteArray()), Base64.DEFAULT)
        sdk.preferences.edit().putString("features_config_payload", payload).putString("features_config_payload_hash", hash).commit()

        app.initializeServices()
        val manager = koin.get<FeatureModuleManager>()
        // Returns false even though true is passed: DISABLED from the entry naming this package
        // applies, not UNAVAILABLE from the entry naming other.app.
        assertFalse(manager.isEnabled("enable_x86_fips", true))
        assertEquals(StateValue.DISABLED, manager.registry!!.refreshState("enable_x86_fips").value)

        // A copy changed behind the module's back no longer matches its hash once the SDK is up.
        sdk.preferences.edit().putString("features_config_payload", payload.replace("DISABLED", "ENABLED")).commit()
        sdk.stateManager.updateSdkState(SDKContext.State.INITIALIZED)
        // Moving the SDK to INITIALIZED triggers the comparison, and the payload whose hash no
        // longer matches is gone from preferences.
        assertNull(sdk.preferences.getString("features_config_payload", null))
    }

    @Test
    fun aConfigLoadedAfterStartRefreshesTheFeatureStates() {
        LoginApp.startSdk(app, LoginApp.PASSCODE_POLICY)
        app.initializeServices()
        val manager = koin.get<FeatureModuleManager>()

        // The criterion_map is empty, and UNAVAILABLE shows in the registry's feature list without
        // a restart.
        manager.source!!.loadPayloads("""{"features":{"enable_x86_fips":[{"state":"UNAVAILABLE","criterion_map":{}}]}}""", null)

        assertEquals(StateValue.UNAVAILABLE, manager.registry!!.getFeatures().first { it.id == "enable_x86_fips" }.state.value)
    }

    @Test
    fun validatorRefusesOtherRootsSignersAndTamperedOrUncheckableSignatures() {
        LoginApp.startSdk(app, LoginApp.PASSCODE_POLICY)
        val crypt = koin.get<OpenSSLCryptUtil>()
        val dir = app.filesDir
        // Writes a certificate and key for the given common name to PEM files in the app's files
        // directory, with the password "pw", and parses the certificate back.
        fun signer(name: String): X509Certificate {
            crypt.generateCertificateAndKey(File(dir, "$name.pem").path, name, File(dir, "$name.key").path, "pw".toByteArray())
            return CertificateUtils.parseCertificate(File(dir, "$name.pem").readBytes())!!
        }
        // Signs content with the named signer's files and Base64 encodes the result, the form that
        // validatePayload takes.
        fun signed(name: String, content: String) = Base64.encodeToString(
            crypt.sign(content.toByteArray(), File(dir, "$name.pem").path, File(dir, "$name.key").path, "pw".toByteArray()), Base64.DEFAULT)
        val module = signer("SDK Feature Module")
        val other = signer("Other Module")
        val validator = koin.get<ConfigValidator>()
        val config = """{"features":{}}"""

        // The module's signer passes every local check; its revocation status can't be had
        // (it names no responder), which the strict check refuses.
        assertEquals(PayloadValidationResult.CERTIFICATE_REVOCATION_CHECK_FAILED,
            validator.validatePayload(signed("SDK Feature Module", config), "SDK Feature Module", module).errorCode)
        // Signed by the module's signer but checked against the other certificate, so the chain
        // check fails.
        assertEquals(PayloadValidationResult.CERTIFICATE_CHAIN_VALIDATION_FAILED,
            validator.validatePayload(signed("SDK Feature Module", config), "SDK Feature Module", other).errorCode)
        // Signed by Other Module while SDK Feature Module is the name expected, so the name check
        // reports the mismatch.
        assertEquals(PayloadValidationResult.COMMON_NAME_VERIFICATION_FAILED,
            validator.validatePayload(signed("Other Module", config), "SDK Feature Module", other).errorCode)
        // Raises the last byte of the decoded signature by one; toByte wraps 127 to -128.
        val tampered = Base64.decode(signed("SDK Feature Module", config), Base64.DEFAULT).also { it[it.size - 1] = (it[it.size - 1] + 1).toByte() }
        assertEquals(PayloadValidationResult.SIGNATURE_BASE_DATA_EXTRACTION_FAILED,
            validator.validatePayload(Base64.encodeToString(tampered, Base64.DEFAULT), "SDK Feature Module", module).errorCode)
    }
}
