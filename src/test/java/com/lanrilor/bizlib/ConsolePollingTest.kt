package com.lanrilor.bizlib

import android.app.Application
import android.os.Looper
import com.lanrilor.bizlib.command.CommandConfig
import com.lanrilor.bizlib.command.CommandItem
import com.lanrilor.bizlib.command.CommandType
import com.lanrilor.bizlib.command.DefaultCommandFactory
import com.lanrilor.bizlib.command.SdkCommandSendThread
import com.lanrilor.bizlib.command.handler.SdkCommandProcessor
import com.lanrilor.certpinning.NoPinning
import com.lanrilor.certpinning.PinningSettings
import com.lanrilor.core.LanriLorDevice
import com.lanrilor.crypto.SecureKeyStore
import com.lanrilor.crypto.openssl.OpenSSLCryptUtil
import com.lanrilor.sdk.configuration.ConfigFlags
import com.lanrilor.sdk.configuration.ConfigSource
import com.lanrilor.sdk.configuration.SdkSettingsTask
import com.lanrilor.sdk.configuration.SettingsCallback
import com.lanrilor.sdk.context.BeaconSampler
import com.lanrilor.sdk.context.SdkContextHolder
import com.lanrilor.sdk.context.TestSdkContext
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModelImpl
import com.google.gson.Gson
import org.json.JSONObject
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.console.ConsoleServer
import support.core.push.ChameleonSupport
import java.io.File

/** The beacon and the command poll that the SDK context's schedules run, against the console stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ConsolePollingTest.ConsoleApp::class)
class ConsolePollingTest {

    /** The app as the program's own is to the SDK: its config source, and the taker of push messages. */
    class ConsoleApp : Application(), ConfigSource, ChameleonSupport {
        /**
         * Holds the last push message the app was handed; the command test reads it to see the
         * message reach the app.
         */
        var pushed: String? = null
        override fun onPushMessage(message: String) { pushed = message }
        override fun getServerUrl() = ""
        override fun getGroupId() = ""
        override fun getFlags(): ConfigFlags? = null
        override fun getUid() = ""
        override fun getCallback(): SettingsCallback? = null
    }

    private val app = RuntimeEnvironment.getApplication() as ConsoleApp
    private lateinit var console: ConsoleServer
    private val prefs get() = SdkContextHolder.getSdkContext().preferences
    private val uid get() = LanriLorDevice.getAwDeviceUid(app)

    @Before
    fun setUp() {
        // Also wiped before, so a key store left by an earlier test in the same process does not
        // carry into this one.
        com.lanrilor.crypto.CryptoStore.wipe(app)
        console = ConsoleServer.start()
        OpenSSLCryptUtil.initialize(app)
        startKoin {
            androidContext(app)
            modules(module {
                single<PinningSettings> { NoPinning }
                single<SDKDataModel> { SDKDataModelImpl(app) }
                factory(definition = com.lanrilor.app.SDKContextDefinition)
            })
        }
        // Every getSdkContext() in this test builds a TestSdkContext keyed with the fixed bytes;
        // the prefs getter goes through it.
        SdkContextHolder.setFactory { TestSdkContext(app, SecureKeyStore(app, "1234".toByteArray())) }
        prefs.edit().putString("host", console.host()).commit()
    }

    @After
    fun tearDown() {
        console.stop()
        stopKoin()
        // The process ends: its key store and the secrets it held go
        com.lanrilor.crypto.CryptoStore.wipe(app)
        com.lanrilor.crypto.util.SecureWiper.wipe(101, 100)
        OpenSSLCryptUtil.clearAwRoot()
    }

    /** Runs the sampler's tick as the SDK context's schedule does, until the console has the beacon. */
    private fun sample(count: Int = 1): JSONObject {
        BeaconSampler(app).sampleNow()
        for (i in 0 until 200) {
            if (console.beacons.size >= count) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        // The console records the beacon before the reply is handled, so this pause lets the
        // stored version and time land before the test reads them.
        Thread.sleep(300)
        // count is 1-based: sample(2) returns the second beacon the console took.
        return console.beacons[count - 1]
    }

    @Test
    fun theSampledBeaconReachesTheConsoleAndItsVersionAndTimeAreKept() {
        // Registers the device with the console; without this the beacon is refused, as
        // aBeaconTheConsoleRefusesStoresNothing shows.
        console.device(uid)
        prefs.edit().putString("C2dmToken", "push-token").commit()

        val beacon = sample()

        assertEquals(uid, beacon.getString("DeviceIdentifier"))
        assertEquals(app.packageName, beacon.getString("BundleId"))
        assertEquals("push-token", beacon.getString("C2dmToken"))
        assertEquals("9.2.0.0", prefs.getString("console_version", null))
        // The received time must be within one minute of now.
        assertTrue(Math.abs(System.currentTimeMillis() - prefs.getLong("beaconReceivedOn", 0)) < 60_000)
    }

    @Test
    fun withTheSecureChannelOnTheBeaconGoesEnvelopedThroughTheChannelTheCheckInNamed() {
        console.device(uid)
        console.secureChannel = true
        // The device trusts the channel through the root certificate written to this file.
        OpenSSLCryptUtil.getRootCertificateFile().writeText(console.channelRootPem())
        // Records the unwrapped payLoad as a beacon so sample() sees it, and answers with Status
        // 1.
        console.channelServices["beacon"] = java.util.function.UnaryOperator { body ->
            console.beacons.add(JSONObject(String(body)).getJSONObject("payLoad"))
            """{"d":{"Status":1}}""".toByteArray()
        }

        val beacon = sample()

        assertEquals(uid, beacon.getString("DeviceIdentifier"))
        assertTrue(console.channelDevices.containsKey(uid))
        assertEquals(console.url() + "/deviceservices/securechannel/channel", prefs.getString("secure_channel_url", null))
        // No plain beacon request went out beside the channel.
        assertFalse(console.requests.any { it.uri.path.contains("airwatchbeacon") })
        assertEquals("9.2.0.0", prefs.getString("console_version", null))

        // The next messages go on the channel rebuilt from the stored settings, signed by the identity the check-in registered
        val identity = File(prefs.getString("identity_cert", null)!!).readText()
        assertEquals(uid, sample(2).getString("DeviceIdentifier"))
        val document = "<wap-provisioningdoc id=\"1\" name=\"Sdk\"></wap-provisioningdoc>"
        // Only config type id "21" gets the document; any other id gets an empty body.
        console.channelServices["settingsEndPoint"] = java.util.function.UnaryOperator { configTypeId ->
            (if (String(configTypeId) == "21") document else "").toByteArray()
        }
        val settings = SdkSettingsTask(app, true, "21").execute()
        assertEquals(document, settings.payload)
        // The identity file is unchanged, so the settings request used the identity already
        // registered and made no new one.
        assertEquals(identity, File(prefs.getString("identity_cert", null)!!).readText())
    }

    @Test
    fun aBeaconTheConsoleRefusesStoresNothing() {
        // The device was never registered with the console, so the beacon is refused.
        sample()

        assertFalse(prefs.contains("console_version"))
        assertFalse(prefs.contains("beaconReceivedOn"))
    }

    @Test
    fun polledCommandsAreAcknowledgedHandledAndKeptEncrypted() {
        val message = "<cmd><id>7</id><type>28</type><appId value=\"x\"/><message value=\"Hello device\"/></cmd>"
        console.commands[uid] = mutableListOf(message)
        val config = object : CommandConfig {
            override fun getRequestor() = app.packageName
            override fun getCommandFactory() = DefaultCommandFactory()
            override fun getCommandHandler() = SdkCommandProcessor(app)
            // Throws so that any use of the send thread on this path fails the test.
            override fun getSendThread() = throw UnsupportedOperationException()
        }

        // run() is called on the test thread, so polling, handling and storing are done when it
        // returns.
        SdkCommandSendThread(app, config).run()

        assertEquals("Hello device", app.pushed)
        // The console records command id 7 with the status the device reported.
        assertEquals(listOf("7:1"), console.commandResults)
        assertTrue(console.commands[uid]!!.isEmpty())
        val stored = prefs.getString("pending_commands_key", "")!!
        // The plain message text must not appear in the stored form.
        assertFalse(stored.contains("Hello"))
        val pending = Gson().fromJson(String(SdkContextHolder.getSdkContext().crypto.decryptStringToBytes(stored)), Array<CommandItem>::class.java)
        assertEquals(CommandType.SEND_MESSAGE_TO_DEVICE, pending.single().type)
    }
}
