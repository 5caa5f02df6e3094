package com.lanrilor.core.compliance

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import org.robolectric.RuntimeEnvironment
import com.lanrilor.core.compliance.task.OfflineAccessTask
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OfflineAccessTaskTest {

    private val listener = RecordingListener()

    private class Policy(override val isOfflineAllowed: Boolean, override val offlineLimit: Long, override var startTime: Long) :
        OfflineAccessTask.OfflinePolicy()

    @Before
    fun setUp() {
        val context = RuntimeEnvironment.getApplication()
        ComplianceManager.initialize(context)
        ComplianceManager.addListener(listener)
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, every run sees the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null)
    }

    private fun run(policy: Policy): ComplianceTaskResult {
        ComplianceManager.runTask(OfflineAccessTask.withOfflinePolicy(policy), FixedLifecycle(true, 0))
        // Each test runs one task, so the first batch holds exactly its one result.
        return awaitOnMain { listener.batches.firstOrNull() }.single()
    }

    @Test
    fun offlinePastTheLimitIsBlocked() {
        // The device has been offline since 5 s ago, against a 1 s limit.
        val result = run(Policy(true, 1000, System.currentTimeMillis() - 5000))

        assertEquals(ComplianceStatus.NON_COMPLIANT, result.status)
        assertEquals(ComplianceAction.BLOCK, result.failureAction)
        assertEquals("The time allowed offline is over.", result.uiString)
    }

    @Test
    fun firstOfflineRunStartsTheClock() {
        // A startTime of 0 means the offline period has not begun; the run sets it to now and the
        // result stays compliant.
        val policy = Policy(true, 60_000, 0)

        assertEquals(ComplianceStatus.COMPLIANT, run(policy).status)
        assertEquals(true, policy.startTime > 0)
        // The task exposes the limit of the last policy it ran.
        assertEquals(60_000L, OfflineAccessTask.offlineMillis)
    }

    @Test
    fun offlineWhenNotAllowedIsBlocked() {
        val result = run(Policy(false, 0, 0))

        assertEquals(ComplianceStatus.NON_COMPLIANT, result.status)
        assertEquals("Offline access is not allowed.", result.uiString)
    }
}
