package com.lanrilor.sdk.configuration

import android.os.Looper
import com.lanrilor.app.AWApplication
import com.lanrilor.core.LanriLorDevice
import com.lanrilor.crypto.openssl.OpenSSLCryptUtil
import com.lanrilor.crypto.provider.AWSecurityProvider
import com.lanrilor.sdk.context.SdkApp
import com.lanrilor.sdk.context.SdkContextHolder
import com.lanrilor.sdk.context.SdkStart
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel
import com.lanrilor.login.LoginApp
import com.lanrilor.login.tasks.AppSettingsFetchTask
import com.lanrilor.sdk.shareddevice.ClearReasonCode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.console.ConsoleServer
import java.security.Security
import java.security.cert.X509Certificate
import java.time.Duration

/** The SDK context's scheduled settings fetch, over the secure channel to the console stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SdkApp::class)
class SdkSettingsFetchTest {
    private val app: android.app.Application get() = RuntimeEnvironment.getApplication()
    private lateinit var console: ConsoleServer

    @Before
    fun setUp() {
        console = ConsoleServer.start()
        SdkStart.start(app)
        OpenSSLCryptUtil.initialize(app)
        SdkContextHolder.current().initWithKey(app, "1234".toByteArray())
        KoinJavaComponent.get(SDKDataModel::class.java).host = console.host()
        console.device(LanriLorDevice.getAwDeviceUid(app))
        console.secureChannel = true
        console.channelSecurity = "NONE"
        // The SDK checks the channel against this root file. Writing the console's root there lets
        // the channel handshake succeed.
        OpenSSLCryptUtil.getRootCertificateFile().writeText(console.channelRootPem())
    }

    @After
    fun tearDown() {
        console.stop()
        LoginApp.reset()
        com.lanrilor.crypto.CryptoStore.wipe(app)
        com.lanrilor.crypto.util.SecureWiper.wipe(101, 100)
        OpenSSLCryptUtil.clearAwRoot()
    }

    @Test
    fun theScheduledFetchAppliesTheSettingsTheConsoleServes() {
        // A console of this version gives the passcode mode too
        console.settingsDocuments["21"] = LoginApp.PASSCODE_POLICY.replace("/></characteristic>", "/><parm name=\"PasscodeMode\" value=\"1\"/></characteristic>")
        val sdk = SdkContextHolder.current()

        sdk.scheduleSdkSettingsFetch(60_000)
        // Advancing the main looper's clock by the 60 000 ms interval makes the scheduled fetch
        // fire without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        val passcode = { sdk.sdkSettings.getBundle("PasscodePoliciesV2") }
        // Polls up to 100 × 50 ms = 5 s for the fetch, which finishes off the main thread. On
        // timeout the asserts fail instead of hanging.
        for (i in 0 until 100) {
            if (passcode().containsKey("PasscodeTimeout")) break
            Thread.sleep(50)
        }

        // Shows that the fetch reached the console through the secure channel.
        assertTrue(console.channelDevices.isNotEmpty())
        assertEquals("300", passcode().getString("PasscodeTimeout"))
    }

    @Test
    @Config(application = AppSettingsApp::class)
    fun theScheduledFetchStoresTheSettingsTheConsoleHoldsForTheApp() {
        val document = "<wap-provisioningdoc id=\"2\" name=\"App\"><characteristic uuid=\"a1\" type=\"Custom\">" +
            "<parm name=\"Color\" value=\"blue\"/></characteristic></wap-provisioningdoc>"
        // The settings change has the SDK fetch its certificates into its key store, whose provider the full start-up registers
        Security.insertProviderAt(AWSecurityProvider(app), 1)
        // Stored under "app-cfg", the name that AppSettingsApp.getServerUrl returns. The two must
        // match.
        console.settingsDocuments["app-cfg"] = document
        val sdk = SdkContextHolder.current()

        sdk.scheduleSdkSettingsFetch(60_000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        for (i in 0 until 100) {
            // Robolectric's main looper does not run posted work by itself, so each round drains
            // what the fetch posts there.
            shadowOf(Looper.getMainLooper()).idle()
            // The settings apply before their document is stored: wait for both
            if (sdk.appSettings.getBundle("Custom").containsKey("Color") && sdk.defaultPreferences.getString("appSettings", "") == document) break
            Thread.sleep(50)
        }

        assertEquals(document, sdk.defaultPreferences.getString("appSettings", ""))
        assertEquals("blue", sdk.appSettings.getBundle("Custom").getString("Color"))
    }

    @Test
    fun anAppTheConsoleNoLongerManagesGetsNoSettingsAndIsCleared() {
        console.settingsDocuments["app-cfg"] = LoginApp.PASSCODE_POLICY
        console.device(LanriLorDevice.getAwDeviceUid(app)).enrollmentStatus = 8 // unenrolled

        val result = AppSettingsFetchTask(app, "app-cfg", "1", true).execute()

        assertEquals(32, result.code)
        // single fails if no clear request was started, or if more than one was.
        val clear = shadowOf(app).allStartedServices.single { it.getStringExtra("message_type") == "clear_app_data" }
        assertEquals(ClearReasonCode.APP_STATUS_ENDPOINT, clear.getSerializableExtra("clear_app_request_code"))
    }
}

/** An app with settings of its own on the console: its ConfigSource names their configuration type. */
class AppSettingsApp : AWApplication() {
    override fun isEnrollmentComplete() = false
    override fun onSSLPinningRequestFailure(host: String?, certificate: X509Certificate?) {}
    override fun onSSLPinningValidationFailure(host: String?, certificate: X509Certificate?) {}
    /**
     * The configuration type that the app's settings are looked up under. It must equal the key
     * the test stores the document under.
     */
    override fun getServerUrl() = "app-cfg"
}
