package com.lanrilor.certpinning

import android.os.Looper
import com.lanrilor.app.AWApplication
import com.lanrilor.certpinning.repository.CertPinRepository
import com.lanrilor.certpinning.service.DSPinnedPublicKeyMessage
import com.lanrilor.certpinning.service.PinningTrustService
import com.lanrilor.certpinning.service.PublicKeyPins
import com.lanrilor.core.LanriLorDevice
import com.lanrilor.crypto.CryptoStore
import com.lanrilor.crypto.util.SecureWiper
import com.lanrilor.net.BaseMessage
import com.lanrilor.net.HMACHeader
import com.lanrilor.sdk.context.SdkContextHolder
import com.lanrilor.sdk.context.SdkStart
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel
import com.lanrilor.storage.databases.UnSecureDB
import com.lanrilor.storage.entity.PinSource
import org.junit.After
import org.junit.Assert.assertArrayEquals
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
import java.security.KeyPairGenerator
import java.util.concurrent.LinkedBlockingQueue
import java.security.cert.X509Certificate

/**
 * Pinning as the program joins it: the Koin graph AWApplication starts, BaseMessage's pinning
 * socket factory and trust manager, the distrust handler's report and pin refresh, against the
 * console stand-in. The app's console is 127.0.0.1; the pinned host "localhost" is the same server
 * under another name, so its refresh goes to device services.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = PinningTest.PinningApp::class)
class PinningTest {
    class PinningApp : AWApplication() {
        var storeFailures = false
        override fun isEnrollmentComplete() = false
        override fun getFlags() = super.getFlags().apply { if (storeFailures) put("storeSSLPinningFailure", true) }
        override fun onSSLPinningValidationFailure(host: String, certificate: X509Certificate) {}
        override fun onSSLPinningRequestFailure(host: String, certificate: X509Certificate) {}
    }

    private val app get() = RuntimeEnvironment.getApplication() as PinningApp
    private lateinit var console: ConsoleServer
    private val port get() = console.host().substringAfter(':')
    private val repository get() = get(CertPinRepository::class.java)

    @Before
    fun setUp() {
        SdkStart.start(app)
        console = ConsoleServer.start()
        console.device(LanriLorDevice.getAwDeviceUid(app))
        val sdk = SdkContextHolder.current()
        sdk.initWithKey(app, "1234".toByteArray())
        get(SDKDataModel::class.java).serverUrl = "127.0.0.1:$port"
    }

    @After
    fun tearDown() {
        PinningState.setSuppressed(false)
        console.stop()
        SdkStart.stop()
        CryptoStore.wipe(app)
        SecureWiper.wipe(101, 100)
    }

    private fun pin(host: String, vararg keys: ByteArray) =
        get(PinningState::class.java).persist(host, PublicKeyPins.PinEntry(host, keys.map { it.toHex() }), PinSource.DS)

    private fun otherKey() = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair().public.encoded

    /** The device-services pin request, sent to the given host as the app would (pinned leaf). */
    private fun request(host: String) = DSPinnedPublicKeyMessage(host, HMACHeader.Builder().setBody("app-hmac".toByteArray())
            .setGroupId(app.packageName).setDeviceUid(LanriLorDevice.getAwDeviceUid(app)).build()).apply { send() }

    private fun storedCertificates(host: String) = repository.findEntriesByHostIds(repository.findHost(host)!!.id)

    private fun waitFor(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
        error("timed out")
    }

    @Test
    fun aPinnedKeyPassesAndAnotherFailsTheRequestIsReportedAndThePinsAreFetchedAgain() {
        // With the app's HMAC the pins can be fetched from device services
        get(SDKDataModel::class.java).setHmacKey("app-hmac".toByteArray())
        console.pins["localhost"] = listOf(console.certificate().publicKey.encoded.toHex().uppercase())
        pin("localhost", otherKey())
        // As the status check does: on this thread a pin mismatch fails the request
        PinningState.setSuppressed(true)

        assertEquals(BaseMessage.STATUS_PINNING_FAILED, request("localhost:$port").responseStatusCode)

        // The console was found reachable: the host is reported and its pins fetched from device services
        waitFor { console.pinningFailureReports == listOf("localhost") && storedCertificates("localhost").size == 1 &&
                storedCertificates("localhost")[0].pin.equals(console.pins["localhost"]!![0], ignoreCase = true) }
        assertEquals(200, request("localhost:$port").responseStatusCode)
        // The pin keeps the certificate it matched
        assertArrayEquals(console.certificate().encoded, storedCertificates("localhost").single().certificate)
    }

    @Test
    fun withTheStoreFlagFailuresAreKeptUntilTheConsoleIsTrusted() {
        app.storeFailures = true
        pin("localhost", otherKey())
        pin("127.0.0.1", console.certificate().publicKey.encoded)
        PinningState.setSuppressed(true)

        assertEquals(BaseMessage.STATUS_PINNING_FAILED, request("localhost:$port").responseStatusCode)

        val failures = get(SslPinningFailureRepository::class.java)
        // Polled without the pruning read, which races the reporter's two inserts
        val db = get(UnSecureDB::class.java)
        waitFor { db.failureRecordDao.all.count { db.failureEventDao.findEventsByRecord(it.id).isNotEmpty() } == 1 }
        assertEquals(1, failures.pendingEvents.size)
        assertTrue(console.pinningFailureReports.isEmpty())
        // A pinned request to the app's console establishes trust and acknowledges what was kept
        assertEquals(200, request("127.0.0.1:$port").responseStatusCode)
        assertTrue(failures.pendingEvents.isEmpty())
    }

    @Test
    fun anAutoDiscoveryFetchWithoutADeviceServiceAddressFails() {
        // Not enrolled yet: no device services address; the registry is not reachable from here
        SdkContextHolder.current().preferences.edit().remove("host").commit()

        assertFalse(get(PinningTrustService::class.java).fetchFromAD("localhost"))
    }

    @Test
    fun theStatusLoaderFindsTheConsoleReachableAndItsPinValidOrNot() {
        fun load(): List<SSLPinningStatus> {
            val results = LinkedBlockingQueue<List<SSLPinningStatus>>()
            SSLPinningConnectivityLoader(app).apply { registerListener(0) { _, data -> results.add(data) } }.startLoading()
            waitFor { results.isNotEmpty() }
            return results.take()
        }
        pin("127.0.0.1", otherKey())
        val invalid = load()
        pin("127.0.0.1", console.certificate().publicKey.encoded)

        // The auto-discovery registry is not reachable from here; the console is
        assertEquals(listOf(SSLPinningStatus.Reachability.UNREACHABLE, SSLPinningStatus.Reachability.REACHABLE_INVALID), invalid.map { it.reachability })
        assertEquals(SSLPinningStatus.Reachability.REACHABLE_VALID, load()[1].reachability)
    }
}
