/*
 * Robolectric tests that start and key the SDK context before each test and stop it after, then
 * take the hub-service components from Koin with get(). The first test shows the hub config
 * switching on once a server URL is stored in the SDK's shared preferences, and the token store
 * returning the token it was given. The second shows a stored value that cannot be read as a token
 * being dropped from the secure preferences. The third runs a local console and hub server, waits
 * while the one-time token is exchanged, then restarts Koin with an expired token and waits for a
 * refreshed one.
 */
package com.vmware.ws1.hubservices

import com.lanrilor.app.KoinBootstrap
import com.lanrilor.core.LanriLorDevice
import com.lanrilor.sdk.context.SdkApp
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel
import com.vmware.ws1.wha.workingstatus.Status
import com.vmware.ws1.wha.workingstatus.WorkingStatusService
import standin.console.ConsoleServer
import com.lanrilor.sdk.context.SdkContextHolder
import com.lanrilor.sdk.context.SdkStart
import com.vmware.ws1.hubservices.model.HubServiceToken
import com.vmware.ws1.hubservices.model.HubServiceTokens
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

/** Hub services as the program's own Koin definitions join them: UEM config and token storage. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SdkApp::class)
class HubServicesDefinitionsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Starting first gives SdkContextHolder.current() a context to key, so every test begins
        // with a freshly started and keyed SDK.
        SdkStart.start(app)
        SdkContextHolder.current().initWithKey(app, "1234".toByteArray())
    }

    @After
    fun tearDown() {
        // Stopping here lets the next test's start begin from a clean SDK.
        SdkStart.stop()
    }

    @Test
    fun theConfigFollowsTheServerTheSdkPreferencesNameAndTheTokenStoreKeepsTheToken() {
        val config = get(ConfigProvider::class.java)
        // With no server URL stored yet, the config reports the hub as disabled.
        assertFalse(config.getConfig().isEnabled)
        // commit() writes synchronously, so the getConfig call below already sees the URL.
        SdkContextHolder.current().sharedPreferences.edit().putString("greenBoxServerUrl", "https://hub.example").commit()
        // getConfig is called again rather than reusing the earlier result, which shows the config
        // is rebuilt from the current preferences.
        val hub = config.getConfig()
        assertTrue(hub.isEnabled)
        assertEquals("https://hub.example", hub.environmentInfo.serverUrl)
        assertEquals(app.packageName, hub.clientInfo.packageName)

        val token = HubServiceToken("access", "refresh", 1L, "Bearer")
        get(TokenStore::class.java).persistToken(token)
        // A second get of TokenStore must return a token equal in all four fields, so the stored
        // form round-trips.
        assertEquals(token, get(TokenStore::class.java).getToken())
    }

    @Test
    fun anUnreadableStoredTokenIsDropped() {
        val preferences = SdkContextHolder.current().sdkSecurePreferences
        // A lone "{" cannot be read back as a token.
        preferences.edit().putString("hub_service_client_token_pref_key", "{").commit()

        assertNull(get(TokenStore::class.java).getToken())
        // Reading the unreadable value also removes its key, so later reads do not meet it again.
        assertFalse(preferences.contains("hub_service_client_token_pref_key"))
    }

    @Test
    fun theConsolesOneTimeTokenIsExchangedAtTheHubWhoseWorkingStatusTheServiceThenReads() {
        val console = ConsoleServer.start()
        // The hub server is handed the console's serve function, so both are reached at the
        // console's host and URL.
        val hub = HubServicesServer(console::serve)
        try {
            val uid = LanriLorDevice.getAwDeviceUid(app)
            console.device(uid).hmacKey = "device-key".toByteArray()
            // The device's one-time token is registered at the console and accepted by the hub, so
            // the exchange can succeed end to end.
            console.deviceOtaTokens[uid] = "ota-1"
            hub.acceptOneTimeToken("ota-1")
            val model = get(SDKDataModel::class.java)
            model.host = console.host()
            // The SDK model uses the same host and HMAC key as the console device, so the console
            // can check the signed requests.
            model.setApplicationHmacToken("device-key".toByteArray())
            SdkContextHolder.current().sharedPreferences.edit().putString("greenBoxServerUrl", console.url()).commit()

            val administrator = get(HubServicesAdministrator::class.java)
            administrator.refreshConfig()
            val service = get(WorkingStatusService::class.java)
            administrator.registerService(service)
            // The token arrives asynchronously; this polls up to 100 times at 50 ms, about five
            // seconds, and leaves the verdict to the asserts below.
            for (i in 0 until 100) {
                if (get(TokenStore::class.java).getToken() != null) break
                Thread.sleep(50)
            }

            // An empty one-time token map shows the console handed out its token.
            assertTrue(console.deviceOtaTokens.isEmpty())
            assertEquals(Status.WORKING, service.getWorkingStatus(true).status)

            // new singles (a new client) with the stored token expired: it is refreshed with its refresh token
            val first = get(TokenStore::class.java).getToken()!!
            get(TokenStore::class.java).persistToken(first.copy(expiration = 0))
            // Restarting Koin yields new singletons, so the next administrator starts from the
            // stored, now expired token (expiration 0).
            KoinBootstrap.restartKoin()
            get(HubServicesAdministrator::class.java).apply { refreshConfig(); registerService(get(WorkingStatusService::class.java)) }
            for (i in 0 until 100) {
                // Waits until the stored access token differs from the first one, which only a
                // refresh can cause.
                if (get(TokenStore::class.java).getToken()?.accessToken.let { it != null && it != first.accessToken }) break
                Thread.sleep(50)
            }
            assertTrue(HubServiceTokens.isValid(get(TokenStore::class.java).getToken()))
        } finally {
            console.stop()
        }
    }
}
