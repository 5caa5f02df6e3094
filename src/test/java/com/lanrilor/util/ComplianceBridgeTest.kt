package com.lanrilor.util

import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkManager
import com.lanrilor.core.compliance.ComplianceResultStore
import com.lanrilor.core.compliance.FixedLifecycle
import com.lanrilor.core.compliance.policyJson
import com.lanrilor.login.LoginApp
import com.lanrilor.sdk.shareddevice.ClearReasonCode
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The compliance bridge the start-up installs: a failed policy's wipe action reaches the SDK's wipe. */
@RunWith(RobolectricTestRunner::class)
@Config(application = LoginApp::class)
class ComplianceBridgeTest {
    private val app get() = RuntimeEnvironment.getApplication() as LoginApp

    @After
    fun tearDown() {
        // The listener and the stored results are process-wide and would carry into the next test.
        ComplianceManager.unregisterListener()
        ComplianceResultStore.clearResults()
        LoginApp.reset()
    }

    @Test
    fun anInactiveAppIsWipedLocallyForItsInactivity() {
        LoginApp.startSdk(app, LoginApp.PASSCODE_POLICY)
        // What the manifest's start-up provider does on a device.
        WorkManager.initialize(app, Configuration.Builder().build())
        // The enrolled start-up: its logging, then the compliance bridge.
        app.stopService()
        ComplianceManager.initCompliance()
        // The bridge is set up before it is registered, the same order as the start-up.
        ComplianceManager.registerListener()

        val payload = policyJson("AndroidApplicationInactivityPolicy", "ApplicationInactivitySdk", "GreaterThan",
            mapOf("ApplicationInactivityDays" to "30"), action = "WipeTargetedSdkApplication")
        // Fully qualified because this is a different ComplianceManager from the one in this
        // package used above.
        com.lanrilor.core.compliance.ComplianceManager.loadPolicies(payload,
            FixedLifecycle(false, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(40)), false)

        // The wipe request arrives asynchronously. The loop idles the main looper every 20 ms for
        // up to 20 s.
        val deadline = System.currentTimeMillis() + 20_000
        var clear = shadowOf(app).nextStartedService
        while (clear == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
            clear = shadowOf(app).nextStartedService
        }
        // The first started service is expected to be the clear request.
        assertEquals("clear_app_data", clear!!.getStringExtra("message_type"))
        assertEquals(ClearReasonCode.APP_INACTIVITY, clear.getSerializableExtra("clear_app_request_code"))
    }
}
