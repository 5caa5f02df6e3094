/*
 * Turns an application access status into what a blocking screen shows, and passes the screen's
 * refresh requests on to a callback. applyStatus stores the latest status, attach and detach track
 * one screen at a time, and bindView draws the stored status on whichever screen is attached. A
 * restricted status with no screen attached launches the blocker activity; a screen that attaches
 * later is drawn from the stored status. Title, details, button text and layout are chosen from
 * the synchronization state first and the policy type second.
 */
package com.vmware.ws1.wha.ui

import android.content.Context
import com.vmware.ws1.wha.R
import com.vmware.ws1.wha.worker.ApplicationAccessStatus
import com.vmware.ws1.wha.worker.DataSynchronization
import com.vmware.ws1.wha.worker.WorkHourPolicyType

class AndroidBlockUI(private val context: Context) : BlockUI, BlockUIPresenter {
    override var callback: BlockUI.Callback? = null
    /**
     * Latest status from applyStatus, kept so a screen that attaches later can be drawn from it.
     */
    private var activeStatus: ApplicationAccessStatus? = null
    private var view: BlockUIView? = null

    private fun bindView() {
        // With no screen attached nothing is drawn; if no status has arrived yet, the screen is
        // unblocked.
        view?.let { view ->
            activeStatus?.let {
                // Statuses other than RESTRICTED and NOT_RESTRICTED leave the screen exactly as it
                // was.
                when (it.value) {
                    ApplicationAccessStatus.Status.RESTRICTED -> {
                        view.block(
                            BlockViewData(
                                getLayout(it),
                                getTitle(it),
                                getDetails(it),
                                getButtonText(it)
                            )
                        )
                    }
                    ApplicationAccessStatus.Status.NOT_RESTRICTED -> {
                        view.unblock()
                    }
                    else -> {
                    }
                }
            } ?: view.unblock()
        }
    }

    /**
     * A FAILED sync offers retry; every other state, PENDING included, shows refresh.
     */
    private fun getButtonText(applicationAccessStatus: ApplicationAccessStatus) =
        when (applicationAccessStatus.dataSynchronization) {
            DataSynchronization.FAILED -> context.resources.getString(R.string.retry)
            else -> context.resources.getString(R.string.refresh)
        }

    /**
     * Sync state is checked before policy type, so a PENDING status under a CLOCK_IN policy shows
     * the in-progress text, not the clock-in text. When nothing matches, the message is an empty
     * string.
     */
    private fun getDetails(applicationAccessStatus: ApplicationAccessStatus) =
        when {
            applicationAccessStatus.dataSynchronization == DataSynchronization.PENDING -> context.resources.getString(
                R.string.synchronization_in_progress_details
            )
            applicationAccessStatus.dataSynchronization == DataSynchronization.FAILED -> context.resources.getString(
                R.string.synchronization_failed_details
            )
            applicationAccessStatus.policyType == WorkHourPolicyType.CLOCK_IN -> context.resources.getString(
                R.string.youMustClockIn
            )
            applicationAccessStatus.policyType == WorkHourPolicyType.SCHEDULE -> context.resources.getString(
                R.string.availableDuringScheduledHours
            )
            else -> ""
        }

    /**
     * PENDING maps to SYNCING and FAILED to OUT_SYNC; any other sync state gets the default
     * layout.
     */
    private fun getLayout(applicationAccessStatus: ApplicationAccessStatus) =
        when (applicationAccessStatus.dataSynchronization) {
            DataSynchronization.PENDING -> BlockViewData.Layout.SYNCING
            DataSynchronization.FAILED -> BlockViewData.Layout.OUT_SYNC
            else -> BlockViewData.Layout.DEFAULT
        }

    private fun getTitle(applicationAccessStatus: ApplicationAccessStatus) =
        when (applicationAccessStatus.dataSynchronization) {
            DataSynchronization.PENDING -> context.resources.getString(R.string.synchronization_in_progress_title)
            DataSynchronization.FAILED -> context.resources.getString(R.string.synchronization_failed_title)
            else -> context.resources.getString(R.string.block_screen_title)
        }

    private fun launchView() = BlockerActivity.launch(context)

    override fun applyStatus(status: ApplicationAccessStatus) {
        activeStatus = status
        when (status.value) {
            ApplicationAccessStatus.Status.RESTRICTED -> {
                // An attached screen is redrawn in place instead of launching another blocker over
                // it.
                if (view == null) {
                    launchView()
                } else {
                    bindView()
                }
            }
            else -> {
                // Non-restricted statuses never launch a screen; with none attached, the status is
                // only stored until a screen attaches.
                bindView()
            }
        }
    }

    override fun attach(blockUIView: BlockUIView) {
        this.view = blockUIView
        bindView()
    }

    override fun detach(blockUIView: BlockUIView) {
        // Only the currently attached screen can clear the reference, so a late detach from a
        // replaced screen leaves the newer one attached.
        if (blockUIView == this.view) {
            this.view = null
        }
    }

    /**
     * With no callback set, both refresh requests are dropped and Unit is returned.
     */
    override fun refreshSettings() = callback?.refreshSettings() ?: Unit

    override fun refreshStatus() = callback?.refreshStatus() ?: Unit
}
