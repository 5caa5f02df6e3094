package com.lanrilor.appupdate

import android.content.Intent
import com.lanrilor.sdk.context.SdkApp
import com.lanrilor.sdk.context.SdkContextHolder
import com.lanrilor.sdk.context.SdkStart
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The in-app update check as the splash screen runs it. Updates are checked only for apps that
 * carry the maker's signature; the test app is signed with the test certificate, so the check
 * stops there, and the update screen, given no prepared update, closes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SdkApp::class)
class AppUpdateTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        SdkStart.stop()
        // The process ends: its key store and the secrets it held go
        com.lanrilor.crypto.CryptoStore.wipe(app)
        com.lanrilor.crypto.util.SecureWiper.wipe(101, 100)
    }

    @Test
    fun anAppWithoutTheMakersSignatureGetsNoUpdateAndTheUpdateScreenCloses() {
        SdkStart.start(app)
        // The SDK context must be initialised after the start call above.
        SdkContextHolder.current().initWithKey(app, "1234".toByteArray())
        val statuses = mutableListOf<Int>()

        AppUpdateManager.checkForUpdates { statuses += it }

        // The callback is called exactly once, with status -1.
        assertEquals(listOf(-1), statuses)
        val screen = Robolectric.buildActivity(AppUpdateActivity::class.java,
            Intent("com.lanrilor.ACTION_PLAY_STORE_UPDATE").setPackage(app.packageName)).setup().get()
        // The screen is already finishing right after setup.
        assertTrue(screen.isFinishing)
    }
}
