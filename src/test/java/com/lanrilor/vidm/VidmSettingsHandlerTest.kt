package com.lanrilor.vidm

import android.os.Looper
import android.webkit.CookieManager
import com.lanrilor.app.AWApplication
import com.lanrilor.core.LanriLorDevice
import com.lanrilor.crypto.CryptoStore
import com.lanrilor.crypto.util.SecureWiper
import com.lanrilor.sdk.configuration.ConfigFlags
import com.lanrilor.sdk.context.SdkContextHolder
import com.lanrilor.sdk.context.SdkStart
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel
import com.vmware.ws1.hubservices.ConfigProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.security.cert.X509Certificate

/** The identity-provider settings step of the login chains, against the console stand-in; it names the hub server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = VidmSettingsHandlerTest.VidmApp::class)
class VidmSettingsHandlerTest {

    /** An app that asks for the identity provider's conditional access. */
    class VidmApp : AWApplication() {
        override fun isEnrollmentComplete() = false
        override fun onSSLPinningRequestFailure(host: String?, certificate: X509Certificate?) {}
        override fun onSSLPinningValidationFailure(host: String?, certificate: X509Certificate?) {}
        /**
         * Adds vidmConditionalAccess on top of the inherited flags; the cookie and
         * enrollmentStatusForVidm assertions of the first test rely on this app.
         */
        override fun getFlags(): ConfigFlags = super.getFlags().put("vidmConditionalAccess", true)
    }

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var console: ConsoleServer

    @Before
    fun setUp() {
        console = ConsoleServer.start()
        SdkStart.start(app)
        // Runs after SdkStart.start so a current context exists; the preferences read in the tests
        // come from this keyed context.
        SdkContextHolder.current().initWithKey(app, "1234".toByteArray())
    }

    @After
    fun tearDown() {
        console.stop()
        SdkStart.stop()
        // The process ends: its key store and the secrets it held go
        CryptoStore.wipe(app)
        SecureWiper.wipe(101, 100)
    }

    @Test
    fun theConsolesSettingsAreKeptAndTheEnrollmentGoesToTheProvidersCookie() {
        val device = console.device(LanriLorDevice.getAwDeviceUid(app))
        device.hmacKey = "device-key".toByteArray()
        device.managedBy = 1
        console.vidmServerUrl = "https://idm.example"
        console.greenBoxServerUrl = "https://hub.example"
        val model = KoinJavaComponent.get(SDKDataModel::class.java)
        model.host = console.host()
        // The same bytes as the console device's hmacKey above, pairing the app with that console
        // device.
        model.setApplicationHmacToken("device-key".toByteArray())

        // handle finishes in the background, so the results are polled for below instead of
        // asserted at once.
        VidmSettingsHandler(app).handle(model)
        val cookies = CookieManager.getInstance()
        // Waits up to 100 × 50 ms = 5 s for the cookie; idling the main looper each round lets
        // main-thread posts run, which Robolectric's paused looper would otherwise hold.
        for (i in 0 until 100) {
            if (cookies.getCookie("https://idm.example") != null) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }

        val preferences = SdkContextHolder.current().sharedPreferences
        assertTrue(preferences.getBoolean("isVidmEnabled", false))
        assertEquals("https://idm.example", preferences.getString("vidmServerUrl", null))
        assertEquals("ENROLLMENT_STATUS=managed", cookies.getCookie("https://idm.example"))
        assertEquals("managed", preferences.getString("enrollmentStatusForVidm", null))
        assertEquals("https://hub.example", KoinJavaComponent.get(ConfigProvider::class.java).getConfig().environmentInfo.serverUrl)
    }

    @Test
    fun aConsoleWithNoSettingsIsKeptAsNoIdentityProvider() {
        console.device(LanriLorDevice.getAwDeviceUid(app)).hmacKey = "device-key".toByteArray()
        val model = KoinJavaComponent.get(SDKDataModel::class.java)
        model.host = console.host()
        model.setApplicationHmacToken("device-key".toByteArray())
        val preferences = SdkContextHolder.current().sharedPreferences
        // Set to true first so the assertion below proves the handler turned it off, not that it
        // was never written.
        preferences.edit().putBoolean("isVidmEnabled", true).commit()

        VidmSettingsHandler(app).handle(model)
        // Polls up to 5 s; the key's appearance marks that the handler has stored its result.
        for (i in 0 until 100) {
            if (preferences.contains("vidmServerUrl")) break
            Thread.sleep(50)
        }

        // A console with no settings is stored as an empty URL, not as a missing key.
        assertEquals("", preferences.getString("vidmServerUrl", null))
        assertFalse(preferences.getBoolean("isVidmEnabled", true))
    }
}
