/*
 * Runs the SDK certificate download against a console server started for each test, then reads
 * back what landed in the key store and the SCEP enrollment store. Each test starts the SDK with a
 * provisioning document. The first registers matching issuer tokens and SCEP URLs on the console,
 * and points the data model at the console's host and HMAC key before downloading. Teardown stops
 * the console, removes the PKCS12 provider, and resets the app and the crypto stores so the next
 * test starts from nothing.
 */
package com.lanrilor.sdk.certificate

import com.lanrilor.core.LanriLorDevice
import com.lanrilor.crypto.CryptoStore
import com.lanrilor.crypto.util.SecureWiper
import com.lanrilor.login.LoginApp
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel
import com.lanrilor.storage.DefaultSDKKeyStore
import com.lanrilor.storage.SDKKeyStore
import com.lanrilor.storage.ScepEnrollmentStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.console.ConsoleServer
import standin.keystore.AndroidPkcs12Provider
import java.security.Security
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit

/** The SDK certificates the console's issuers hand out, fetched as the login's certificate refresh does. */
@RunWith(RobolectricTestRunner::class)
@Config(application = LoginApp::class)
class CertificateRequestTest {
    /**
     * A getter rather than a stored value, so each access reads the application Robolectric set up
     * for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as LoginApp
    private lateinit var console: ConsoleServer

    @Before
    fun setUp() {
        console = ConsoleServer.start()
    }

    @After
    fun tearDown() {
        console.stop()
        Security.removeProvider(AndroidPkcs12Provider.NAME)
        LoginApp.reset()
        CryptoStore.wipe(app)
        SecureWiper.wipe(101, 100)
    }

    @Test
    fun issuedCertificatesLandInTheKeyStoreAndARefusedScepEnrollmentIsDropped() {
        val settings = "<wap-provisioningdoc id=\"1\" name=\"SDK\">" +
            "<characteristic uuid=\"c1\" type=\"CertificatesV2\"><parm name=\"CertificateIssuer\" value=\"vpn\"/><parm name=\"IssuerToken\" value=\"t1\"/></characteristic>" +
            "<characteristic uuid=\"c2\" type=\"CertificatesV2\"><parm name=\"CertificateIssuer\" value=\"wifi\"/><parm name=\"IssuerToken\" value=\"t2\"/></characteristic>" +
            "<characteristic uuid=\"c3\" type=\"CertificatesV2\"><parm name=\"CertificateIssuer\" value=\"mail\"/><parm name=\"IssuerToken\" value=\"t3\"/></characteristic>" +
            "</wap-provisioningdoc>"
        LoginApp.startSdk(app, settings)
        // Position 1 makes this provider the first one consulted for the algorithms it offers;
        // teardown removes it again by its NAME.
        Security.insertProviderAt(AndroidPkcs12Provider(), 1)
        val uid = LanriLorDevice.getAwDeviceUid(app)
        // The console checks this device's requests with this key, so it must match the bytes set
        // on the data model below; the device uid ties the key to this device.
        console.device(uid).hmacKey = "cert-key".toByteArray()
        console.certificateIssuers["vpn"] = "t1"
        console.certificateIssuers["wifi"] = "t2"
        console.certificateIssuers["mail"] = "t3"
        // Only wifi and mail get a SCEP URL, yet vpn still ends with an entry in the key store
        // below.
        console.scepIssuers["wifi"] = console.url() + "/scep/wifi"
        // mail's enrollment goes to wifi's SCEP server, which refuses mail's challenge password
        console.scepIssuers["mail"] = console.url() + "/scep/wifi"
        get(SDKDataModel::class.java).apply { host = console.host(); setHmacKey("cert-key".toByteArray()) }

        get(CertificateManager::class.java).downloadSdkCertificates()!!.get(30, TimeUnit.SECONDS)

        // Each issuer whose enrollment succeeded holds exactly one private-key entry, and single()
        // fails on zero or several. Its leaf certificate's subject is CN set to the device uid.
        for (issuer in listOf("vpn", "wifi")) {
            val entry = get(DefaultSDKKeyStore::class.java).getEntries(issuer)!!.single() as SDKKeyStore.Entry.PrivateKeyEntry
            assertEquals("CN=$uid", (entry.certificateChain[0] as X509Certificate).subjectX500Principal.name)
        }
        // The refused enrollment leaves mail with neither key-store entries nor a saved
        // enrollment.
        assertFalse(get(DefaultSDKKeyStore::class.java).containsEntries("mail"))
        assertNull(get(ScepEnrollmentStore::class.java).getEnrollment("mail"))
    }

    @Test
    fun aRegisteredListenerHearsEachFetchResult() {
        // An empty provisioning document, so no issuer is configured before the fetch.
        LoginApp.startSdk(app, "<wap-provisioningdoc id=\"1\" name=\"SDK\"></wap-provisioningdoc>")
        val results = mutableListOf<CertificateFetchResult>()
        val fetcher = get(SCEPCertificateFetcher::class.java)
        // Registered before the fetch so that what the listener heard can be compared with what
        // the call returns.
        fetcher.addListener(CertificateFetchCallback { results.add(it) })

        val result = fetcher.fetchCertificate("vpn")

        // By the time fetchCertificate returns, the listener has already received exactly one
        // result, the same one the call returned.
        assertEquals(listOf(result), results)
        assertEquals(-8, result.attempts)
    }
}
