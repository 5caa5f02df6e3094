/*
 * Shows a blocking screen whose header, message, icon and retry button are filled from the
 * BlockViewData passed to block(), and closes itself when unblock() is called. The presenter comes
 * from defaultPresenter in onStart, is attached in onResume and detached in onPause, and the retry
 * button asks it to refresh the status. Back presses do nothing while the screen is open.
 */
package com.vmware.ws1.wha.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.vmware.ws1.wha.R
import com.vmware.ws1.wha.databinding.BlockerUiBinding
import com.vmware.ws1.wha.defaultPresenter

class BlockerActivity : AppCompatActivity(), BlockUIView {

    private lateinit var presenter: BlockUIPresenter
    private lateinit var viewBindings: BlockerUiBinding

    companion object {
        internal fun launch(context: Context) {
            val intent = Intent(context, BlockerActivity::class.java).apply {
                // The new-task flag lets callers start this screen from a non-Activity context
                // such as an application or service.
                flags += Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
    }

    private fun bindButton(data: BlockViewData) {
        viewBindings.retryButton.text = data.buttonText
        // The retry button is hidden while syncing and shown with its text for the other layouts.
        viewBindings.retryButton.visibility = if (data.layout == BlockViewData.Layout.SYNCING) {
            View.GONE
        } else
            View.VISIBLE
    }

    private fun bindGraph(data: BlockViewData) {
        when (data.layout) {
            BlockViewData.Layout.OUT_SYNC -> {
                viewBindings.ivIcon.setImageResource(R.drawable.ic_data_out_sync)

            }
            BlockViewData.Layout.DEFAULT -> {
                viewBindings.ivIcon.setImageResource(R.drawable.ic_workhouraccess_image)
            }
            // No image is set for SYNCING because the icon is hidden below and the progress bar is
            // shown instead.
            BlockViewData.Layout.SYNCING -> {
            }
        }

        viewBindings.ivIcon.visibility = if (data.layout == BlockViewData.Layout.SYNCING) {
            View.GONE
        } else {
            View.VISIBLE
        }

        viewBindings.progressBar.visibility = if (data.layout == BlockViewData.Layout.SYNCING) {
            View.VISIBLE
        } else {
            View.GONE
        }

    }

    override fun block(data: BlockViewData) {
        viewBindings.blockedHeader.text = data.title
        viewBindings.blockedDetails.text = data.blockMessage
        bindGraph(data)
        bindButton(data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBindings = BlockerUiBinding.inflate(layoutInflater)
        setContentView(viewBindings.root)
    }

    override fun onPause() {
        super.onPause()
        presenter.detach(this)
    }

    override fun onResume() {
        super.onResume()
        presenter.attach(this)
    }

    /**
     * onStart runs before onResume, so presenter is set before attach is called; a null
     * defaultPresenter throws here.
     */
    override fun onStart() {
        super.onStart()
        presenter = defaultPresenter
            ?: throw IllegalArgumentException("Invalid Presenter instance")
        viewBindings.retryButton.setOnClickListener { presenter.refreshStatus() }
    }

    override fun unblock() {
        finish()
    }

    override fun onBackPressed() {
        // back navigation is blocked while this screen is shown
    }

}
