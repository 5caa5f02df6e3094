/*
 * Calls LogRequestListenerImpl.accept directly on one log file and checks how the file reaches a
 * ConsoleServer as logging posts. setUp builds the wiring the listener needs: OpenSSL, an SDK
 * context factory with a fixed key, and a Koin container with no certificate pinning, the data
 * model and the SDK context. It then points the data model's server URL at the console. Each test
 * decides whether the console knows this device, which controls whether batches are accepted.
 */
package com.lanrilor.log

import android.app.Application
import com.lanrilor.certpinning.NoPinning
import com.lanrilor.certpinning.PinningSettings
import com.lanrilor.core.LanriLorDevice
import com.lanrilor.crypto.SecureKeyStore
import com.lanrilor.crypto.openssl.OpenSSLCryptUtil
import com.lanrilor.sdk.context.SDKContext
import com.lanrilor.sdk.context.SdkContextHolder
import com.lanrilor.sdk.context.TestSdkContext
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModelImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.console.ConsoleServer
import java.io.File

/** A console log request's file goes up through LogRequestListenerImpl as LogPostMessage batches. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LogUploadTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var console: ConsoleServer
    private val log = File(app.filesDir, "sdk.log")

    @Before
    fun setUp() {
        console = ConsoleServer.start()
        OpenSSLCryptUtil.initialize(app)
        // The factory is set before startKoin because the SDKContext binding below resolves
        // through the holder.
        SdkContextHolder.setFactory { TestSdkContext(app, SecureKeyStore(app, "1234".toByteArray())) }
        startKoin {
            androidContext(app)
            modules(module {
                // NoPinning lets HTTPS calls to the console host go through without pin checks.
                single<PinningSettings> { NoPinning }
                single<SDKDataModel> { SDKDataModelImpl(app) }
                single<SDKContext> { SdkContextHolder.getSdkContext() }
            })
        }
        KoinJavaComponent.get(SDKDataModel::class.java).serverUrl = console.host()
        // 524,288 'a's followed by 'tail line' and a newline, 524,298 characters in one file; the
        // first test expects exactly two entries for it.
        log.writeText("a".repeat(524288) + "tail line\n")
    }

    @After
    fun tearDown() {
        console.stop()
        stopKoin()
        // The process ends: its key store and the secrets it held go
        com.lanrilor.crypto.CryptoStore.wipe(app)
        com.lanrilor.crypto.util.SecureWiper.wipe(101, 100)
    }

    @Test
    fun aLargeLogFileGoesUpInBatchesThatTogetherHoldIt() {
        console.device(LanriLorDevice.getAwDeviceUid(app))

        // With the device known to the console, accept reports true.
        assertTrue(LogRequestListenerImpl(app, null).accept(log.path, LogFileRequest(app)))

        assertEquals(2, console.logEntries.size)
        // The batches joined in order equal the file's text exactly, so the split neither drops
        // nor repeats characters.
        assertEquals(log.readText(), console.logEntries.joinToString("") { it.getString("LogData") })
        assertEquals(app.packageName, console.logEntries[0].getString("BundleId"))
    }

    @Test
    fun withNoStoredHmacKeyABatchGoesUpUnderTheAppsGroupAndUnsigned() {
        // No HMAC key is stored in this setup, so the Authorization header is only the device uid
        // and a colon, and the group header is the package name.
        val uid = LanriLorDevice.getAwDeviceUid(app)
        console.device(uid)

        assertTrue(LogRequestListenerImpl(app, null).accept(log.path, LogFileRequest(app)))

        val post = console.requests.first { it.uri.path.endsWith("/logging") }
        assertEquals(app.packageName, post.headers.getFirst("aw-auth-group-id"))
        assertEquals("$uid:", post.headers.getFirst("Authorization"))
    }

    @Test
    fun aRefusedBatchStopsTheUploadAndAnEmptyFileSendsNothing() {
        // This device is not registered yet, so the console refuses the first batch; exactly one
        // logging request shows that no further batch was tried.
        assertFalse(LogRequestListenerImpl(app, null).accept(log.path, LogFileRequest(app)))
        assertEquals(1, console.requests.count { it.uri.path.endsWith("/logging") })

        console.device(LanriLorDevice.getAwDeviceUid(app))
        // An empty file makes accept return false and posts no entries.
        log.writeText("")
        assertFalse(LogRequestListenerImpl(app, null).accept(log.path, LogFileRequest(app)))
        assertTrue(console.logEntries.isEmpty())
    }
}
