package com.lanrilor.sdk.context


import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The SDK context as start-up makes it (the key-chain factory) and inits it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SdkApp::class)
class SdkContextTest {
    private val app: android.app.Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = SdkStart.start(app)

    @After
    fun tearDown() = SdkStart.stop()

    @Test
    fun initWithKeyMakesTheContextInitializedAndItsPreferencesComeBackUnderTheSameKey() {
        val sdk = SdkContextHolder.current()
        val states = mutableListOf<SDKContext.State>()
        // Collects every state change the manager reports while the listener is registered.
        val listener = SDKContext.State.StateListener { states += it }
        sdk.stateManager.registerListener(listener)
        // Before init, the preferences cannot be reached: the call throws instead of returning an
        // empty store.
        assertThrows(SDKContextException::class.java) { sdk.getSdkPreferences() }

        sdk.initWithKey(app, "1234".toByteArray())
        assertTrue(sdk.getSdkPreferences().edit().putString("host", "console.example").commit())
        sdk.stateManager.unRegisterListener(listener)

        // Exactly one transition: init goes straight to INITIALIZED.
        assertEquals(listOf(SDKContext.State.INITIALIZED), states)
        // A fresh context opened with the same key finds the row written above, so the preferences
        // outlive the instance.
        SdkContextHolder.reset()
        SdkContextHolder.current().initWithKey(app, "1234".toByteArray())
        assertEquals("console.example", SdkContextHolder.current().getSdkPreferences().getString("host", ""))
    }

    @Test
    fun entropyOpensTheStoreWithTheFirstAndMovesItToTheSecond() {
        SdkContextHolder.current().initWithKey(app, "old".toByteArray())
        SdkContextHolder.reset()

        // A first entropy that does not open the store returns false and leaves the context IDLE.
        // It does not throw.
        assertFalse(SdkContextHolder.current().initWithEntropy(app, "wrong".toByteArray(), "new".toByteArray()))
        assertEquals(SDKContext.State.IDLE, SdkContextHolder.current().state)
        assertTrue(SdkContextHolder.current().initWithEntropy(app, "old".toByteArray(), "new".toByteArray()))

        assertEquals(SDKContext.State.INITIALIZED, SdkContextHolder.current().state)
        SdkContextHolder.reset()
        // After the move, the old key no longer opens the store: init throws and the state stays
        // IDLE.
        assertThrows(SDKContextException::class.java) { SdkContextHolder.current().initWithKey(app, "old".toByteArray()) }
        assertEquals(SDKContext.State.IDLE, SdkContextHolder.current().state)
    }

    @Test
    fun initWithCredentialsTakesTheStoreAndCloseGoesBackToIdle() {
        com.lanrilor.crypto.openssl.OpenSSLCryptUtil.initialize(app)
        val store = com.lanrilor.crypto.SecureKeyStore(app, "1234".toByteArray())
        val sdk = SdkContextHolder.current()
        sdk.initWithCredentials(app, store)
        val named = (sdk as SDKContextImpl).getNamedPreferences("notes")
        named.edit().putString("k", "v").commit()

        assertTrue(sdk.close(com.lanrilor.sdk.context.awsdkcontext.lifecycle.DestroyPolicy.Event.INITIALIZATION_ERROR))
        // close returns before its destroy work ends, so the state is read only once that work has
        // stopped.
        while (sdk.isDestroyInProgress) Thread.sleep(10)

        assertEquals(SDKContext.State.IDLE, sdk.state)
        assertThrows(SDKContextException::class.java) { sdk.getNamedPreferences("notes") }
        // close wiped the session's secrets, the store's key among them: the passcode opens it again
        sdk.initWithCredentials(app, com.lanrilor.crypto.SecureKeyStore(app, "1234".toByteArray()))
        assertEquals("v", sdk.getNamedPreferences("notes").getString("k", ""))
    }

    @Test
    fun schedulesWaitForAnInitializedContextAndANonZeroInterval() {
        val sdk = SdkContextHolder.current()
        // Before init, both schedules throw, whatever the interval.
        assertThrows(SDKContextException::class.java) { sdk.scheduleSdkSettingsFetch(60000) }
        assertThrows(SDKContextException::class.java) { sdk.scheduleComplianceCheck(60000) }

        sdk.initWithKey(app, "1234".toByteArray())

        // Once initialized, an interval of 0 schedules nothing and returns false instead of
        // throwing.
        assertFalse(sdk.scheduleComplianceCheck(0))
    }
}
