package com.lanrilor.core.compliance

import android.app.Application
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ComplianceScreensTest {

    @Before
    fun setUp() {
        ComplianceManager.initialize(RuntimeEnvironment.getApplication())
        // Stored results persist between tests, so each test starts with none.
        ComplianceResultStore.clearResults()
    }

    @Test
    fun blockScreenShowsTheBlockingMessagesAndClosesWithoutThem() {
        ComplianceResultStore.storeResult(
            ComplianceTaskResult(ComplianceStatus.NON_COMPLIANT, "Offline access is not allowed.", "OfflineAccessTask", ComplianceAction.BLOCK)
        )
        // violationIntent is non-null only once a non-compliant result is stored; before that it
        // is null, as the wipe test checks.
        val intent = ComplianceViolationActivity.violationIntent!!
        val activity = Robolectric.buildActivity(ComplianceViolationActivity::class.java, intent).setup().get()

        assertEquals("Offline access is not allowed.", activity.findViewById<TextView>(ComplianceViewIds.scrollMessageId).text.toString())
        // A BLOCK result shows its message with no action button, so there is no way past the
        // screen.
        assertEquals(View.GONE, activity.findViewById<View>(ComplianceViewIds.actionButtonId).visibility)

        ComplianceResultStore.clearResults()
        // Opened again with no results stored, the screen finishes itself at once.
        val closing = Robolectric.buildActivity(ComplianceViolationActivity::class.java, intent).setup().get()
        assertTrue(closing.isFinishing)
    }

    @Test
    fun resultScreenListsTheCurrentErrors() {
        ComplianceResultStore.storeResults(listOf(
            ComplianceTaskResult(ComplianceStatus.NON_COMPLIANT, "OS version 15 < 99", "OsPolicy", ComplianceAction.BLOCK),
            ComplianceTaskResult(ComplianceStatus.COMPLIANT, null, "PatchPolicy", ComplianceAction.BLOCK)
        ))
        val activity = Robolectric.buildActivity(AWComplianceResultActivity::class.java).setup().get()

        val list = activity.findViewById<RecyclerView>(ComplianceViewIds.recyclerViewId)
        // Without a manual measure and layout the RecyclerView creates no child views, and
        // getChildAt(0) would be null.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        // Only the non-compliant result is listed; the compliant PatchPolicy is left out.
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("OsPolicy", list.getChildAt(0).findViewById<TextView>(android.R.id.text1).text.toString())
    }

    @Test
    fun wipeScreenShowsTheCurrentWipeMessageAndContinueCloses() {
        assertNull(ComplianceViolationActivity.violationIntent)
        ComplianceResultStore.storeResult(
            ComplianceTaskResult(ComplianceStatus.NON_COMPLIANT, "App inactive: 30", "AndroidApplicationInactivityPolicy", ComplianceAction.WIPE_APP_DATA)
        )
        val activity = Robolectric.buildActivity(ComplianceViolationActivity::class.java, ComplianceViolationActivity.violationIntent!!).setup().get()

        assertEquals("Policy violation", activity.findViewById<TextView>(ComplianceViewIds.scrollTitleId).text.toString())
        assertEquals("App inactive: 30", activity.findViewById<TextView>(ComplianceViewIds.scrollMessageId).text.toString())
        val button = activity.findViewById<View>(ComplianceViewIds.actionButtonId)
        // A WIPE_APP_DATA result shows the action button, and clicking it finishes the screen.
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        assertTrue(activity.isFinishing)
    }
}
