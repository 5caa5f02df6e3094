package com.lanrilor.conditionalaccess

import com.lanrilor.core.LanriLorDevice
import com.lanrilor.login.LoginApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.parameter.parametersOf
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.console.ConsoleServer

/** The conditional-access messages the program binds in Koin, signed with the key they are given. */
@RunWith(RobolectricTestRunner::class)
@Config(application = LoginApp::class)
class ConditionalAccessTest {
    private val app get() = RuntimeEnvironment.getApplication() as LoginApp
    private lateinit var console: ConsoleServer

    @Before
    fun setUp() {
        console = ConsoleServer.start()
        LoginApp.startSdk(app, LoginApp.PASSCODE_POLICY)
    }

    @After
    fun tearDown() {
        console.stop()
        LoginApp.reset()
    }

    @Test
    fun configurationIsFetchedAndDeviceInfoReportedOnlyWithTheDevicesKey() {
        val uid = LanriLorDevice.getAwDeviceUid(app)
        // The console knows the device's HMAC key; a message signed with any other key is refused.
        console.device(uid).hmacKey = "ca-key".toByteArray()
        console.conditionalAccessConfigurations[uid] = """{"partner":"MICROSOFT"}"""
        val url = console.url() + ConsoleServer.CONDITIONAL_ACCESS
        val koin = KoinContextHandler.get()

        val fetch = koin.get<FetchConfigurationMessage> { parametersOf(url, "MICROSOFT", "ca-key".toByteArray()) }
        fetch.send()
        assertEquals(200, fetch.responseStatusCode)
        // The fetch asks for JSON.
        assertEquals("application/json", console.requests.last().headers.getFirst("Accept"))

        val report = """{"compliant":true}"""
        // Signed with the wrong key: the console records nothing.
        koin.get<ReportDeviceInfoMessage> { parametersOf(url, report, "other-key".toByteArray()) }.send()
        assertNull(console.deviceInfoReports[uid])
        val signed = koin.get<ReportDeviceInfoMessage> { parametersOf(url, report, "ca-key".toByteArray()) }
        signed.send()
        assertEquals(200, signed.responseStatusCode)
        assertEquals(listOf(report), console.deviceInfoReports[uid])
    }
}
