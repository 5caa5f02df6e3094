/*
 * Robolectric tests that drive the token service built at start-up against a local console server.
 * They cover escrowing a passphrase, reopening a locked SDK with the stored token, passcode
 * rotation and the input notification. One listener appends a string for each key or escrow
 * callback, and next() idles the main looper while polling that list, so callbacks posted to the
 * main thread are read in order. escrowInit gives the console the device's HMAC key and escrows
 * passcode "1234"; lock resets the SDK context before a reopen is requested.
 */
package com.lanrilor.keymanagement.unifiedpin

import android.app.NotificationManager
import android.content.ComponentName
import android.os.Looper
import com.lanrilor.core.LanriLorDevice
import com.lanrilor.keymanagement.KeysApp
import com.lanrilor.keymanagement.unifiedpin.escrow.DefaultEscrowRecord
import com.lanrilor.keymanagement.unifiedpin.storage.BundleToken
import com.lanrilor.keymanagement.unifiedpin.storage.PbeKeyStore
import com.lanrilor.keymanagement.unifiedpin.storage.PreferenceTokenStore
import com.lanrilor.keymanagement.unifiedpin.storage.TokenBundles
import com.lanrilor.keymanagement.unifiedpin.storage.PinToken
import com.lanrilor.keymanagement.unifiedpin.task.PasscodeRotationTask
import com.lanrilor.keymanagement.unifiedpin.token.TokenService
import com.lanrilor.login.ui.model.AuthMetaData
import com.lanrilor.sdk.context.SDKContext
import com.lanrilor.sdk.context.SdkContextHolder
import com.lanrilor.sdk.context.SdkStart
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.console.ConsoleServer
import java.util.concurrent.TimeUnit

/** The default token channel as start-up builds it, its tasks on the "DefaultTokenChannel" queue. */
@RunWith(RobolectricTestRunner::class)
@Config(application = KeysApp::class)
class TokenChannelTest {
    /**
     * A getter rather than a stored value, so each access reads the application Robolectric made
     * for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as KeysApp
    /**
     * Started before each test and stopped after it.
     */
    private lateinit var console: ConsoleServer
    private val heard = mutableListOf<String>()
    /**
     * Only the key and escrow callbacks are recorded, as "retrieved", "stored" or "escrow"
     * followed by their flag.
     */
    private val listener = object : TokenService.Listener {
        override fun onServiceConnected(name: ComponentName?, service: TokenService?, token: PinToken?) {}
        override fun onKeyRetrieved(isSuccess: Boolean, escrowedToken: ByteArray?) { heard += "retrieved $isSuccess" }
        override fun onKeyStored(isSuccess: Boolean, escrowedToken: ByteArray?) { heard += "stored $isSuccess" }
        override fun onEscrowStateChanged(state: Boolean) { heard += "escrow $state" }
    }

    @Before
    fun setUp() {
        console = ConsoleServer.start()
        // Registering the listener before each test lets next() see the service's callbacks.
        app.tokenService.registerListener(listener)
    }

    @After
    fun tearDown() {
        console.stop()
        KeysApp.endProcess(app)
    }

    /**
     * Metadata with the passcode-set flag true, built as TokenStorageTest's metadata(true) is.
     */
    private val metadata = AuthMetaData(null, null, null, 2, true, 5L, 0, true, 1L, "", "", 0L)

    private fun escrowInit(): DefaultEscrowRecord {
        // The console's entry for this device gets the same HMAC key the record carries.
        console.device(LanriLorDevice.getAwDeviceUid(app)).hmacKey = "hmac".toByteArray()
        val record = DefaultEscrowRecord(console.host(), "hmac".toByteArray(), "9.2", "", 42L)
        // escrowKey returns a future, which must succeed within 20 s; the listener must then
        // report a successful retrieval.
        assertTrue(app.tokenService.escrowKey(record, "1234".toByteArray(), metadata).get(20, TimeUnit.SECONDS))
        assertEquals("retrieved true", next())
        return record
    }

    /** The next call a listener heard, on the main looper. */
    private fun next(): String {
        // Polls up to 200 times, 50 ms apart (about 10 s), idling the main looper on each pass,
        // and fails if nothing is heard.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (heard.isNotEmpty()) return heard.removeAt(0)
            Thread.sleep(50)
        }
        throw AssertionError("nothing heard")
    }

    /** Locks the SDK as the app does when its context is reset. */
    private fun lock() {
        // Resetting and then reattaching the application gives a context with no key yet.
        SdkContextHolder.resetSdkContext()
        SdkContextHolder.getSdkContext().attachContext(app)
    }

    @Test
    fun aPassphraseMakesTheTokenOpensTheSdkAndEscrowsTheKey() {
        val record = escrowInit()

        assertEquals(SDKContext.State.INITIALIZED, SdkContextHolder.current().state)
        assertTrue(app.pinStore.isKeyReady)
        assertTrue(app.escrowKeyManager.isPasscodeEscrowed)
        // The key the console holds for this device equals what fetchEscrowedKey returns for the
        // record.
        val escrowed = console.escrowedKeys[LanriLorDevice.getAwDeviceUid(app)]
        assertEquals(escrowed, app.escrowKeyManager.fetchEscrowedKey(app, record))
    }

    @Test
    fun reopeningWithTheTokenTellsTheOtherAppsToDropTheirInputNotification() {
        SdkStart.signAsTestBuild(app) // the secure preferences let the app's own signed package in
        escrowInit()
        // Turns the SSO status on before locking.
        SdkContextHolder.current().preferences.edit().putBoolean("current_sso_status", true).commit()
        lock()

        // requestToken with a 1 s wait and 1 as its last argument must succeed within 20 s; the
        // last broadcast is then the clear, naming this app's service.
        assertTrue(app.tokenService.requestToken(false, 1, TimeUnit.SECONDS, 1).get(20, TimeUnit.SECONDS))

        val clear = shadowOf(app).broadcastIntents.last()
        assertEquals("com.lanrilor.unifiedpin.intent.action.CLEAR_NOTIFICATION", clear.action)
        assertEquals(app.tokenService.getComponentName(app), clear.getParcelableExtra<ComponentName>("service"))
    }

    @Test
    fun aLockedSdkReopensWithTheStoredToken() {
        escrowInit()
        lock()

        assertTrue(app.tokenService.requestToken(false, 1, TimeUnit.SECONDS, 1).get(20, TimeUnit.SECONDS))

        assertEquals(SDKContext.State.INITIALIZED, SdkContextHolder.current().state)
        // Reopening also reports the escrow state as true.
        assertEquals("escrow true", next())
        assertTrue(app.tokenService.awaitToken(1, TimeUnit.SECONDS, 1).isComplete)
    }

    @Test
    fun aPasscodeChangeRewrapsTheKeySoOnlyTheNewPasscodeOpensIt() {
        escrowInit()

        // Wraps the escrowed key again under passcode "5678"; the listener then reports a
        // successful store.
        app.tokenService.saveEscrowKeys(PbeKeyStore.loadEscrowKey(app), "5678".toByteArray(), metadata)

        assertEquals("stored true", next())
        // encrypt with the old passcode now gives null, while a reopen from the token still
        // succeeds.
        assertNull(app.pinStore.encrypt("1234".toByteArray()))
        lock()
        assertTrue(app.tokenService.requestToken(false, 1, TimeUnit.SECONDS, 1).get(20, TimeUnit.SECONDS))
        assertEquals(SDKContext.State.INITIALIZED, SdkContextHolder.current().state)
    }

    @Test
    fun anotherAppsNewPasscodeIsRotatedInTheBackgroundUnlessItIsTheTokenHeldHere() {
        escrowInit()
        val channel = app.channel as UnifiedPinChangeChannel
        // The bundle of the token held here is refused, and storeData returns false.
        assertFalse(channel.storeData(app.tokenService.getLocalBundle(1, TimeUnit.SECONDS)))

        val foreign = BundleToken(byteArrayOf(9), 6L, "other-ep1", "other-ep2", byteArrayOf(1), byteArrayOf(2), metadata, "", "", 1)
        var accepted: Boolean? = null
        // storeData runs on a worker thread while this thread idles the main looper through
        // next(); the worker is joined for up to 5 s.
        val worker = Thread { accepted = channel.storeData(TokenBundles.toBundle(foreign)) }.apply { start() }

        // this app's key store does not open with it: the rotation fails and is reported
        assertEquals("stored false", next())
        worker.join(5000)
        // The foreign bundle is accepted even though the rotation failed, and no token is cached.
        assertEquals(true, accepted)
        assertNull(app.notifier.cachedToken)
    }

    @Test
    fun aFailedPasscodeChangeLeavesNoTransactionHoldingBackLaterWrites() {
        escrowInit()

        // An empty passcode makes the rotation task return false.
        assertFalse(PasscodeRotationTask(app, PbeKeyStore.loadEscrowKey(app), ByteArray(0), metadata).call())

        // A later version write of 7 is seen by a new store, so the failed rotation leaves no
        // transaction open.
        app.pinStore.store.setVersion(7)
        assertEquals(7, PreferenceTokenStore(app).count)
    }

    @Test
    fun aLockedAppHoldingATokenAsksForInputUntilTheSdkOpens() {
        escrowInit()
        lock()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

        // The attempt limit is used as the notification id of the input notification.
        val id = app.retryCounter.attemptLimit

        // The locked app posts on the "sdk_framework_sso" channel; reopening removes the
        // notification and clears the count.
        assertEquals("sdk_framework_sso", notifications.getNotification(id).channelId)
        assertTrue(app.tokenService.requestToken(false, 1, TimeUnit.SECONDS, 1).get(20, TimeUnit.SECONDS))
        assertNull(notifications.getNotification(id))
        assertNull(app.retryCounter.remainingAttempts)
    }
}
