/*
 * Shows a full-screen compliance violation notice whose content depends on the launching intent's
 * action. A wipe action shows the title and details carried as extras, together with a continue
 * button; a UI block action shows the stored block message without the button. The activity
 * listens to ComplianceManager between onStart and onStop, and redraws from its intent on every
 * result update and every resume. The companion builds the matching intents from
 * ComplianceResultStore and picks which one applies.
 */
package com.lanrilor.core.compliance

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.lanrilor.core.compliance.binding.ScrollLayoutBinding

class ComplianceViolationActivity : AppCompatActivity(), ComplianceListener {

    private lateinit var binding: ScrollLayoutBinding

    /**
     * Once a wipe notice is drawn, later block redraws on this instance are skipped, so the wipe
     * content stays until the continue button resets the flag.
     */
    private var wipeShown = false
    /**
     * Back is swallowed, so the screen closes only through the continue button or the blank block
     * message check.
     */
    override fun onBackPressed() {
        // no op
    }

    private fun handleIntent(it: Intent) {
        val intentAction = it.action
        if (intentAction.equals("com.lanrilor.compliance.ACTION_WIPE", true)) {
            val extras = it.extras
            wipeShown = true
            binding.iconImage.setImageResource(R.drawable.ic_compliance_error)
            supportActionBar?.title = getString(R.string.title_compliance_error)
            binding.actionButton.visibility = View.VISIBLE
            // These keys match the extras put by the companion's wipe builders; when extras are
            // missing, the text is set to null.
            binding.titleText.text = extras?.getString("policy_action")
            binding.messageText.text = extras?.getString("result_details")
        } else if (!wipeShown) {
            // show block message only if wipe message not shown.
            if (intentAction.equals("com.lanrilor.compliance.ACTION_UI_BLOCK", true)) {
                supportActionBar?.title = getString(R.string.default_action_string)
                binding.titleText.setText(R.string.compliance_error_title_default)
                binding.titleText.setTypeface(null, Typeface.BOLD)
                // The message is read fresh from the store on each redraw, so it follows the
                // latest results.
                val messages = ComplianceResultStore.getDisplayMessage(ComplianceAction.BLOCK)

                if (messages.isBlank()) {
                    finish()
                }
                binding.messageText.text = messages
                binding.actionButton.visibility = View.GONE
            }
        }
    }

    /**
     * The result list is unused: the redraw re-reads the intent and the store, so the screen shows
     * the store's current state.
     */
    override fun onComplianceTaskResults(taskResultList: List<ComplianceTaskResult>) {
        intent?.let {
            handleIntent(it)
        }
    }

    fun onContinueButtonClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        // Allow the block message to be shown again.
        wipeShown = false
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ScrollLayoutBinding.inflate(this.layoutInflater)
        setContentView(binding.rootView)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.compliance_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.mnuComplianceDetails -> {
                startActivity(Intent(this, AWComplianceResultActivity::class.java))
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Redrawing on each resume picks up results that changed while the screen was stopped and not
     * listening.
     */
    override fun onResume() {
        super.onResume()
        intent?.let {
            handleIntent(it)
        }
    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with removal in onStop, so the activity receives callbacks only
        // while it is started.
        ComplianceManager.instance.addListener(this)
    }

    override fun onStop() {
        super.onStop()
        ComplianceManager.instance.removeListener(this)
    }

    companion object {
        /**
         * These intents are built at each use, and that needs ComplianceManager's context to be
         * non-null; their message extras are those of the current results.
         */
        private fun uiBlockIntent() =
            Intent("com.lanrilor.compliance.ACTION_UI_BLOCK").apply {
                // Assigning flags replaces any earlier value before NEW_TASK is added, giving
                // CLEAR_TOP plus NEW_TASK. NEW_TASK lets a non-activity context start the
                // activity.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // setPackage limits resolution of the implicit action to this app's own package.
                setPackage(ComplianceManager.instance.context!!.packageName)
            }

        private fun wipeAppDataIntent() =
            Intent("com.lanrilor.compliance.ACTION_WIPE").apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra(
                    "policy_action",
                    ComplianceManager.instance.context!!.getString(R.string.policy_app_wipe_title)
                )
                // Both wipe builders put the WIPE_APP_DATA display message here, and they differ
                // only in the title string.
                putExtra(
                    "result_details",
                    ComplianceResultStore.getDisplayMessage(
                        ComplianceAction.WIPE_APP_DATA
                    )
                )
               setPackage( ComplianceManager.instance.context!!.packageName)
            }

        private fun wipeIntent() =
            Intent("com.lanrilor.compliance.ACTION_WIPE").apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra(
                    "policy_action",
                    ComplianceManager.instance.context!!.getString(R.string.policy_title)
                )
                putExtra(
                    "result_details",
                    ComplianceResultStore.getDisplayMessage(
                        ComplianceAction.WIPE_APP_DATA
                    )
                )
                setPackage(ComplianceManager.instance.context!!.packageName)
            }

        val UiBlockIntent: Intent
            get() = uiBlockIntent()

        val WipeIntent: Intent
            get() = wipeIntent()

        val WipeAppDataIntent: Intent
            get() = wipeAppDataIntent()

        @JvmStatic
        val violationIntent: Intent?
            get() {
                return when {
                    ComplianceResultStore.getResults(
                        ComplianceAction.WIPE
                    ).isNotEmpty() -> {
                        WipeAppDataIntent
                    }
                    ComplianceResultStore.getResults(
                        ComplianceAction.BLOCK
                    ).isNotEmpty() -> {
                        UiBlockIntent
                    }
                    ComplianceResultStore.getResults(
                        ComplianceAction.WIPE_APP_DATA
                    ).isNotEmpty() -> {
                        WipeIntent
                    }
                    else -> {
                        null
                    }
                }
            }
    }
}
