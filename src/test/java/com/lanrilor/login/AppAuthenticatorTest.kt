package com.lanrilor.login

import android.app.Activity
import android.app.Application
import android.content.Intent
import com.lanrilor.sdk.context.SDKContext
import com.lanrilor.sdk.context.SdkContextHolder
import com.lanrilor.util.ComplianceManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

/**
 * After login the SDK is configured and the host app's main screen opens with what the login
 * screen was started with.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = LoginApp::class)
class AppAuthenticatorTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        LoginApp.reset()
        // The process-wide instance keeps the SDK context it was made with, and the login
        // registered the compliance listener with the process-wide compliance manager.
        ReflectionHelpers.setStaticField(AppAuthenticator::class.java, "INSTANCE", null)
        ComplianceManager.unregisterListener()
    }

    @Test
    fun loginConfiguresTheSdkAndOpensTheAppsMainScreen() {
        LoginApp.startSdk(app, LoginApp.PASSCODE_POLICY)
        // The compliance set-up of the program's start in the app's own process, which LoginApp skips.
        ComplianceManager.initCompliance()
        // The extra given to the login screen must reach the main screen unchanged (asserted
        // below).
        val login = Robolectric.buildActivity(Activity::class.java, Intent().putExtra("document", "a.pdf")).setup().get()

        AppAuthenticator.getInstance(app).login(login)

        // The login leaves the process-wide SDK context in the configured state.
        assertEquals(SDKContext.State.CONFIGURED, SdkContextHolder.current().state)
        val main = shadowOf(login).nextStartedActivity
        assertEquals(LoginApp.HOME, main.action)
        // The main screen's intent carries the enrollment status extra set to true, even though
        // LoginApp reports enrollment as never complete.
        assertTrue(main.getBooleanExtra("SDKEnrollmentStatus", false))
        assertEquals("a.pdf", main.getStringExtra("document"))
        // After handing over to the main screen, the login screen finishes itself.
        assertTrue(login.isFinishing)
    }
}
