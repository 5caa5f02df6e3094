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
import org.junit.Assert.assertTrue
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
    fun issuedCertificateLandsInTheKeyStoreAndAFailedScepEnrollmentIsDropped() {
        val settings = "<wap-provisioningdoc id=\"1\" name=\"SDK\">" +
            "<characteristic uuid=\"c1\" type=\"CertificatesV2\"><parm name=\"CertificateIssuer\" value=\"vpn\"/><parm name=\"IssuerToken\" value=\"t1\"/></characteristic>" +
            "<characteristic uuid=\"c2\" type=\"CertificatesV2\"><parm name=\"CertificateIssuer\" value=\"wifi\"/><parm name=\"IssuerToken\" value=\"t2\"/></characteristic>" +
            "</wap-provisioningdoc>"
        LoginApp.startSdk(app, settings)
        Security.insertProviderAt(AndroidPkcs12Provider(), 1)
        val uid = LanriLorDevice.getAwDeviceUid(app)
        console.device(uid).hmacKey = "cert-key".toByteArray()
        console.certificateIssuers["vpn"] = "t1"
        console.certificateIssuers["wifi"] = "t2"
        console.scepIssuers["wifi"] = console.url() + "/scep"
        get(SDKDataModel::class.java).apply { host = console.host(); setHmacKey("cert-key".toByteArray()) }

        get(CertificateManager::class.java).downloadSdkCertificates()!!.get(30, TimeUnit.SECONDS)

        val entry = get(DefaultSDKKeyStore::class.java).getEntries("vpn")!!.single() as SDKKeyStore.Entry.PrivateKeyEntry
        assertEquals("CN=$uid", (entry.certificateChain[0] as X509Certificate).subjectX500Principal.name)
        // The SCEP issuer's enrollment was started, asked its server, failed and was dropped
        assertTrue(console.requests.any { it.uri.path == "/scep" })
        assertFalse(get(DefaultSDKKeyStore::class.java).containsEntries("wifi"))
        assertNull(get(ScepEnrollmentStore::class.java).getEnrollment("wifi"))
    }
}
