package com.lanrilor.sdk.context.awsdkcontext.chain


import android.content.Context
import androidx.core.util.Pair
import com.lanrilor.core.LanriLorDevice
import com.lanrilor.login.Credentials2
import com.lanrilor.sdk.LanriLorSDKException
import com.lanrilor.sdk.SDKStatusCode
import com.lanrilor.sdk.context.Results
import com.lanrilor.sdk.context.SdkContextHolder
import com.lanrilor.sdk.context.SdkApp
import com.lanrilor.sdk.context.SdkStart
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController
import com.lanrilor.sdk.context.awsdkcontext.handlers.RegisterWithCachedCredHandler
import com.lanrilor.net.UserInformationMessage
import com.lanrilor.sdk.emm.AppEMMStatus
import com.lanrilor.sdk.emm.State
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.parameter.parametersOf
import org.koin.java.KoinJavaComponent
import org.robolectric.Shadows
import com.lanrilor.sdk.shareddevice.ClearReasonCode
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.console.ConsoleServer

/** The handler chains the screens start, against the console stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SdkApp::class)
class ChainsTest {
    private val app: android.app.Application get() = RuntimeEnvironment.getApplication()
    private lateinit var console: ConsoleServer
    private lateinit var model: SDKDataModel
    /**
     * One collector for the whole case. Each next() takes the following answer in order.
     */
    private val results = Results()

    @Before
    fun setUp() {
        console = ConsoleServer.start()
        SdkStart.start(app)
        SdkContextHolder.current().initWithKey(app, "1234".toByteArray())
        model = KoinJavaComponent.get(SDKDataModel::class.java)
    }

    @After
    fun tearDown() {
        console.stop()
        SdkStart.stop()
    }

    /**
     * The cast fails the case if the chain answered with a result instead of an error.
     */
    private fun status(error: Any) = (error as LanriLorSDKException).statusCode

    @Test
    fun aQrCodeGivesTheServerAndGroupTheConsoleAccepts() {
        // The console accepts only the groups in groupIds. "other", below, is not one of them.
        console.groupIds += "corp"

        RequestChain(results).requestUpdate("lanrilor://enroll?ServerURL=${console.host()}&gid=corp")

        // A kotlin Pair of the request code, 1, with an androidx Pair of the host and the group.
        assertEquals(kotlin.Pair(1, Pair(console.host(), "corp")), results.next())
        // The QR code gave console.host(), but the model keeps the full console.url().
        assertEquals(console.url(), model.host)
        assertEquals("corp", model.getGroupId())
    }

    @Test
    fun serverDetailsTheConsoleRefusesOrCannotReadAreErrors() {
        RequestChain(results).requestUpdate("lanrilor://enroll?ServerURL=${console.host()}&gid=other")
        assertEquals(SDKStatusCode.SDK_CONTEXT_GROUP_VALIDATION_FAILED, status(results.next()))
        // A link without ServerURL fails QR validation before the console is asked.
        RequestChain(results).requestUpdate("lanrilor://enroll?gid=corp")
        assertEquals(SDKStatusCode.SDK_CONTEXT_VALIDATE_QR_CODE_FAILED, status(results.next()))
        // The discovery host is read from the app's default preferences file,
        // "<package>_preferences".
        app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE).edit()
            .putString("emailDiscoveryHost", console.host()).commit()
        RequestChain(results).requestConfig("ann@unknown.example")
        assertEquals(SDKStatusCode.SDK_CONTEXT_EMAIL_NOT_VALID, status(results.next()))
        // None of the failures above left a host in the model.
        assertEquals("", model.host)
    }

    /**
     * Registers the device and user 42 ("ann" / "s3cret", group "corp"), then returns the startup
     * chain's first answer, result or error.
     */
    private fun signIn(password: String): Any {
        val uid = LanriLorDevice.getAwDeviceUid(app)
        console.device(uid)
        console.user("42").apply { userName = "ann"; this.password = "s3cret"; groupCode = "corp" }
        model.host = console.host()
        model.setGroupId("corp")
        StartupChain(results).checkCompliance(SdkContextController.AuthRequest(Credentials2("ann", password.toCharArray()), 2))
        return results.next()
    }

    @Test
    fun credentialsTheConsoleAcceptsPassTheStartupChain() {
        assertEquals(kotlin.Pair(1, null), signIn("s3cret"))
        assertEquals(42L, model.userId)
        assertEquals("s3cret", String(model.groupUserId))

        // The session refresh's silent sign-in with the credentials kept
        model.setApplicationHmacToken(ByteArray(0))
        // The empty token makes hasAppHmac false. The handler's sign-in runs in the background and
        // sets a new token.
        RegisterWithCachedCredHandler().handle(model)
        // Waits up to 100 × 50 ms = 5 s for the new token, draining the main looper each round.
        for (i in 0 until 100) {
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
            if (model.hasAppHmac()) break
            Thread.sleep(50)
        }
        // The new token is the key the console holds for this device.
        assertArrayEquals(console.device(LanriLorDevice.getAwDeviceUid(app)).hmacKey, model.appHmac)
    }

    @Test
    fun credentialsTheConsoleRefusesStopTheStartupChain() {
        assertEquals(SDKStatusCode.SDK_AUTH_ENDPOINT_INVALID_CREDS, status(signIn("guess")))
    }

    @Test
    fun theEulaShownIsAcceptedAtTheConsole() {
        val uid = LanriLorDevice.getAwDeviceUid(app)
        console.device(uid).hmacKey = "device-key".toByteArray()
        console.eulaText = "Use it well."
        console.eulaId = 7
        model.host = console.host()
        model.setApplicationHmacToken("device-key".toByteArray())
        SdkContextController().checkEula(2, results)
        // The first answer carries the request code passed in, 2.
        assertEquals(2, (results.next() as kotlin.Pair<*, *>).first)

        val runner = ChainRunner(results)
        runner.execute()

        assertEquals(kotlin.Pair(1, null), results.next())
        assertEquals("Use it well.", runner.eulaText)
        // The console records each acceptance as "<uid>:<eula id>".
        assertEquals(listOf("$uid:7"), console.eulaAcceptances)
    }

    @Test
    fun theAppStatusTheConsoleGivesDecidesWhetherDeviceManagementIsRequired() {
        model.host = console.host()
        model.setGroupId("corp")
        console.device(LanriLorDevice.getAwDeviceUid(app)).managed = false
        // An unmanaged device gets a result with EMM_ACCESS_REQUIRED and an UNMANAGED status. A
        // managed one gets an error with the same code.
        SdkContextController().validateEmmStatus(results)
        val allowed = results.next() as kotlin.Pair<*, *>

        console.device(LanriLorDevice.getAwDeviceUid(app)).managed = true
        SdkContextController().validateEmmStatus(results)

        assertEquals(SDKStatusCode.EMM_ACCESS_REQUIRED.code, allowed.first)
        assertEquals(State.UNMANAGED, (allowed.second as AppEMMStatus).status)
        assertEquals(SDKStatusCode.EMM_ACCESS_REQUIRED, status(results.next()))
    }

    @Test
    fun userInformationIsFetchedSignedAndItsEmailKept() {
        val uid = LanriLorDevice.getAwDeviceUid(app)
        console.device(uid).hmacKey = "device-key".toByteArray()
        console.user("42").email = "ann@corp.example"

        // User 42 exists on the console. User 43, below, does not, and that fetch fails as a
        // communication error.
        SdkContextController().fetchUserInformation(3, app, console.host(), 42, uid, "device-key".toByteArray(), results)
        val fetched = results.next() as kotlin.Pair<*, *>
        SdkContextController().fetchUserInformation(3, app, console.host(), 43, uid, "device-key".toByteArray(), results)

        assertEquals("ann@corp.example", (fetched.second as UserInformationMessage.UserInfo).email)
        // The fetch also stores the email in the model.
        assertEquals("ann@corp.example", model.email)
        assertEquals(SDKStatusCode.SDK_SERVER_COMMUNICATION_FAILED, status(results.next()))
    }

    @Test
    fun aLocalWipeSendsTheDeviceLogToTheConsoleAndAsksTheSdkServiceToClearTheAppData() {
        (app as SdkApp).stopService() // the file logging an enrolled app starts with
        console.device(LanriLorDevice.getAwDeviceUid(app))
        model.serverUrl = console.host()
        // Koin builds the handler from the callback, the clear reason and true.
        KoinContextHandler.get().get<AppWipeHandler>(parameters = { parametersOf(results, ClearReasonCode.MAX_ATTEMPT_VIOLATION, true) })
            .wipeApp()

        assertEquals(kotlin.Pair(0, true), results.next())
        // Takes the earliest started service not yet taken.
        val clear = Shadows.shadowOf(app).nextStartedService
        assertEquals(app.packageName + ".LanriLorSDKIntentService", clear.component!!.className)
        assertEquals("clear_app_data", clear.getStringExtra("message_type"))
        assertEquals(ClearReasonCode.MAX_ATTEMPT_VIOLATION, clear.getSerializableExtra("clear_app_request_code"))
        // The log the wipe sends names the app's package as its BundleId.
        assertEquals(app.packageName, console.logEntries.first().getString("BundleId"))
        assertTrue(console.logEntries.first().getString("LogData").isNotEmpty())
    }
}
