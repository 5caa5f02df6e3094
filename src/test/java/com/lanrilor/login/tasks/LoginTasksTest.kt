package com.lanrilor.login.tasks

import android.app.Application
import android.content.Context
import androidx.core.util.Pair
import com.lanrilor.certpinning.NoPinning
import com.lanrilor.certpinning.PinningSettings
import com.lanrilor.core.LanriLorDevice
import com.lanrilor.crypto.openssl.OpenSSLCryptUtil
import com.lanrilor.login.AuthenticationRequest
import com.lanrilor.login.AuthenticationResponse.AuthStatusCode
import com.lanrilor.login.Credentials2
import com.lanrilor.net.ServerAddress
import com.lanrilor.login.net.AcceptEulaMessage
import com.lanrilor.login.net.CheckEulaMessage
import com.lanrilor.login.net.FetchEulaMessage
import org.junit.After
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.console.ConsoleServer

/**
 * The login tasks against the console stand-in, each as the SDK controller runs it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoginTasksTest {
    private lateinit var console: ConsoleServer
    private val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * This key is set as the device's HMAC key on the console and sent as the token. A different
     * token is refused.
     */
    private val key = "device-key".toByteArray()

    @Before
    fun setUp() {
        console = ConsoleServer.start()
        OpenSSLCryptUtil.initialize(context)
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(module { single<PinningSettings> { NoPinning } })
        }
    }

    @After
    fun tearDown() {
        console.stop()
        stopKoin()
    }

    /**
     * The check and fetch messages carry the same device uid and token.
     */
    private fun eulaTask(uid: String, token: ByteArray) = FetchEulaTask(context,
        CheckEulaMessage("", context.packageName, console.host(), uid, token),
        FetchEulaMessage("", context.packageName, console.host(), uid, token))

    @Test
    fun eulaIsFetchedThenAcceptedAndNoLongerRequired() {
        console.device("uid-1").hmacKey = key
        console.eulaText = "Use it well."
        console.eulaId = 7

        val fetched = eulaTask("uid-1", key).execute()
        // A returned EULA gives 53. After acceptance the same check gives 54, as it does when the
        // console has no EULA.
        assertEquals(53, fetched.code)
        val eula = fetched.payload as FetchEulaMessage.EulaContent
        assertEquals("Use it well.", eula.keyValue)
        // The console's EULA id comes back in timeoutMillis, and the acceptance sends that field
        // back as the id.
        assertEquals(7L, eula.timeoutMillis)

        val accepted = AcceptEulaTask(context, AcceptEulaMessage("", context.packageName, console.host(), "uid-1", eula.timeoutMillis, key)).execute()
        assertEquals(56, accepted.code)
        // The console records each acceptance as "uid:id".
        assertEquals(listOf("uid-1:7"), console.eulaAcceptances)
        assertEquals(54, eulaTask("uid-1", key).execute().code)
    }

    @Test
    fun aEulaCheckTheConsoleRefusesIsAFailedFetchNotASkippedEula() {
        console.device("uid-1").hmacKey = key
        console.eulaText = "Use it well."

        // A wrong token makes the console refuse the check. That gives 55 and a failure, not the
        // 54 of "no EULA".
        val refused = eulaTask("uid-1", "other-key".toByteArray()).execute()
        console.eulaText = null
        val none = eulaTask("uid-1", key).execute()

        assertEquals(55, refused.code)
        assertFalse(refused.isSuccess)
        assertEquals(54, none.code)
    }

    @Test
    fun emailDomainNamesTheConsoleHostAndGroup() {
        // The discovery host is read from the default shared preferences file, named packageName +
        // "_preferences".
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE).edit()
            .putString("emailDiscoveryHost", console.host()).commit()
        console.discoveryGroups["example.com"] = "corp"

        val found = EmailDomainDiscoverTask(context, "ann@example.com").execute()

        assertEquals(46, found.code)
        // The payload pairs the console host with the group found for the email's domain.
        assertEquals(Pair("localhost", "corp"), found.payload)
        // An unknown domain gives 42, and an address without "@" gives 45.
        assertEquals(42, EmailDomainDiscoverTask(context, "ann@unknown.example").execute().code)
        assertEquals(45, EmailDomainDiscoverTask(context, "ann.example.com").execute().code)
    }

    @Test
    fun masterHmacRegistrationGivesTheAppItsDeviceToken() {
        console.masterHmacKey = "master".toByteArray()
        val uid = LanriLorDevice.getAwDeviceUid(context)

        val refused = ValidateMasterHmacTask(context, console.host(), uid, context.packageName, "wrong".toByteArray(), "com.lanrilor.sso").execute()
        val registered = ValidateMasterHmacTask(context, console.host(), uid, context.packageName, "master".toByteArray(), "com.lanrilor.sso").execute()

        assertEquals(60, refused.code)
        assertEquals(59, registered.code)
        // The token handed to the app is the same key the console now holds for the device.
        assertArrayEquals((registered.payload as String).toByteArray(), console.device(uid).hmacKey)
    }

    @Test
    fun serverStatusGivesTheConsoleLoginType() {
        // With no login type set, the console answers 2. Saml gives 4 with the redirect URL as
        // payload.
        assertEquals(2, ServerStatusTask(context, console.host(), "corp", "uid-1", context.packageName).execute().code)

        console.authenticationType = "Saml"
        console.samlRedirectUrl = "https://idp.example/login"
        val saml = ServerStatusTask(context, console.host(), "corp", "uid-1", context.packageName).execute()

        assertEquals(4, saml.code)
        assertEquals("https://idp.example/login", saml.payload)
    }

    /**
     * The int is the authentication type. These tests use 2 with a password and 3 with an
     * authorization code.
     */
    private fun login(credentials: Credentials2, type: Int) = AuthenticationRequest(context, credentials, "", type,
        ServerAddress.parse(console.host(), false), "corp").apply { send() }.authenticationResponse

    @Test
    fun theAuthenticationEndpointChecksTheUserInItsGroupAndHandsOutTheDeviceToken() {
        val uid = LanriLorDevice.getAwDeviceUid(context)
        console.device(uid)
        // The password contains "]]>", which ends an XML CDATA section, and must still arrive
        // intact.
        console.user("42").apply { userName = "ann"; password = "s3cret]]>"; groupCode = "corp" }

        val wrong = login(Credentials2("ann", "guess".toCharArray()), 2)
        // The user name matches regardless of case ("ANN" against "ann").
        val right = login(Credentials2("ANN", "s3cret]]>".toCharArray()), 2)

        assertEquals(AuthStatusCode.INVALID_CREDS, wrong.statusCode)
        assertTrue(right.isAuthenticated)
        assertEquals(42L, right.userId)
        // The HMAC handed out after login equals the key the console stored for the device.
        assertArrayEquals(right.hmac.toByteArray(), console.device(uid).hmacKey)
    }

    @Test
    fun aTokenLoginSendsTheAuthorizationCode() {
        console.authorizationCodes["code-7"] = "7"

        // The authorization code maps to user id "7" on the console, and an unknown code is an
        // invalid token.
        assertEquals(7L, login(Credentials2("", "code-7".toCharArray()), 3).userId)
        assertEquals(AuthStatusCode.INVALID_TOKEN, login(Credentials2("", "code-8".toCharArray()), 3).statusCode)
    }
}
