package com.lanrilor.keymanagement.unifiedpin.escrow

import android.util.Base64
import com.lanrilor.core.LanriLorDevice
import com.lanrilor.keymanagement.KeysApp
import com.lanrilor.keymanagement.unifiedpin.escrow.DefaultEscrowKeyManager.Result
import com.lanrilor.sdk.context.SdkContextHolder
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.console.ConsoleServer

/** The escrow key manager start-up builds, against the console's keystore. */
@RunWith(RobolectricTestRunner::class)
@Config(application = KeysApp::class)
class EscrowTest {
    private val app get() = RuntimeEnvironment.getApplication() as KeysApp
    private val escrow get() = app.escrowKeyManager
    private val uid get() = LanriLorDevice.getAwDeviceUid(app)
    /**
     * The key is bytes 1 to 32; storeKey gets copies so that this array stays intact for
     * comparison.
     */
    private val key = ByteArray(32) { (it + 1).toByte() }
    private lateinit var console: ConsoleServer

    @Before
    fun setUp() {
        console = ConsoleServer.start()
        // Matches record()'s default hmac, so only an explicit other hmac fails the check.
        console.device(uid).hmacKey = "hmac".toByteArray()
        // escrow runs once the SDK is open (its messages are signed through the SDK's crypto)
        SdkContextHolder.current().initWithKey(app, "sdk-key".toByteArray())
    }

    @After
    fun tearDown() {
        console.stop()
        KeysApp.endProcess(app)
    }

    private fun record(version: String, userId: Long = 42, hmac: String = "hmac") =
        DefaultEscrowRecord(console.host(), hmac.toByteArray(), version, "", userId)

    /**
     * The console holds each escrowed key as Base64 text.
     */
    private fun escrowed() = Base64.decode(console.escrowedKeys[uid], 0)

    @Test
    fun anOlderConsoleOrAnUnknownUserUsesTheLegacyKeystoreRoute() {
        escrow.storeKey(key.copyOf())

        // A "6.3" console, and below an unknown user (id -1), both take the legacy route; the last
        // assertion shows only the StoreKey path was requested.
        assertEquals(Result.SUCCESS, escrow.sendEscrowKey(app, record("6.3")))
        assertArrayEquals(key, escrowed())
        assertArrayEquals(key, Base64.decode(escrow.fetchEscrowedKey(app, record("9.2", userId = -1)), 0))
        assertEquals(setOf("/deviceservices/keystore.svc/StoreKey"), console.requests.map { it.uri.path }.toSet())
    }

    @Test
    fun aRefusedEscrowKeepsTheKeyForTheNextTry() {
        // NO_ESCROW comes before any key is stored; after storing, a null record gives FAILURE.
        assertEquals(Result.NO_ESCROW, escrow.sendEscrowKey(app, record("9.2")))
        escrow.storeKey(key.copyOf())
        assertEquals(Result.FAILURE, escrow.sendEscrowKey(app, null))

        // A wrong HMAC leaves the passcode unescrowed and keeps the key, so the retry with the
        // right HMAC succeeds.
        assertEquals(Result.INCORRECT_HMAC, escrow.sendEscrowKey(app, record("9.2", hmac = "other")))
        assertFalse(escrow.isPasscodeEscrowed)
        assertEquals(Result.SUCCESS, escrow.sendEscrowKey(app, record("9.2")))

        assertTrue(escrow.isPasscodeEscrowed)
        assertArrayEquals(key, escrowed())
        assertEquals(null, escrow.fetchEscrowedKey(app, record("9.2", hmac = "other")))
    }

    @Test
    fun onlyABooleanFlagTurnsEscrowOff() {
        // A String "true" leaves escrow on; only the Boolean true below turns it off.
        app.escrowDisabled = "true"
        assertTrue(escrow.isEscrowEnabled)

        app.escrowDisabled = true

        assertFalse(escrow.isEscrowEnabled)
    }
}
