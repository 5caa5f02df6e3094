package com.lanrilor.privacy.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.lanrilor.privacy.AWPrivacyConfig
import com.lanrilor.privacy.AWPrivacyResultType
import com.lanrilor.privacy.AWPrivacyUserOptInStatus
import com.lanrilor.privacy.PrivacyManager
import com.lanrilor.privacy.PrivacyResult
import com.lanrilor.privacy.PrivacyStrings
import com.lanrilor.privacy.R

/**
 * Hosts the privacy screens that PrivacyManager.showPrivacyScreen opens (extras
 * "privacyconfigdata" and "PREVIEW_PRIVACY_POLICY"). The policy screen's consent button records
 * the acceptance, the data-sharing question records the opt-in, and the outcome goes back to the
 * caller through PrivacyManager.deliverResult when the screen closes.
 */
class AWPrivacyMainActivity : AppCompatActivity(), PrivacyNavigationListener,
    ConfirmDialogFragment.ConfirmDialogListener {

    private lateinit var config: AWPrivacyConfig
    private var previewMode = false
    /**
     * Makes the caller get at most one result, whichever path reaches finishWithResult first.
     */
    private var resultDelivered = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aw_privacy_main)
        // A missing config falls back to defaults instead of failing.
        config = intent.getParcelableExtra("privacyconfigdata") ?: AWPrivacyConfig()
        previewMode = intent.getBooleanExtra("PREVIEW_PRIVACY_POLICY", false)
        // -1 leaves the requested orientation unset.
        if (config.preferredScreenOrientation != -1) {
            requestedOrientation = config.preferredScreenOrientation
        }
        // Registered non-recursively, so only fragments of supportFragmentManager itself, such as
        // the data-sharing dialog, are seen.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            // A detach while finishing or rotating is not a refusal. After onConfirmed the
            // activity is finishing, so that dialog's detach does not undo the yes.
            override fun onFragmentDetached(fm: FragmentManager, f: Fragment) {
                // The data-sharing question closed without a yes: sharing is off.
                if (f is ConfirmDialogFragment && !isFinishing && !isChangingConfigurations) {
                    PrivacyManager.putBoolean("datasharingoptinstatus", false)
                    finishWithResult()
                }
            }
        }, false)
        // After recreation the fragment manager restores the current screen, and adding one again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            // A pending consent or a preview starts at the policy screen; otherwise the settings
            // landing list opens.
            val first = if (PrivacyManager.isUserConsentRequired() || previewMode) PrivacyPolicyFragment2() else PrivacyLandingFragment()
            show(first, false)
        }
    }

    private fun show(fragment: Fragment, addToBackStack: Boolean) {
        // Arguments already set, such as the item type and title, are kept. The config and preview
        // flag are added for every screen.
        val args = fragment.arguments ?: Bundle()
        args.putParcelable("privacyconfigdata", config)
        args.putBoolean("PREVIEW_PRIVACY_POLICY", previewMode)
        fragment.arguments = args
        val transaction = supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment)
        // The first screen has no back-stack entry, so back from it goes through onBackPressed's
        // consent rule.
        if (addToBackStack) transaction.addToBackStack(null)
        transaction.commit()
    }

    /**
     * The names cross over: PRIVACY_LANDING_FRAGMENT opens the policy screen and
     * PRIVACY_SETTING_FRAGMENT the landing list. DATA_SHARING and WEBVIEW give null here.
     */
    private fun fragmentFor(type: AWPrivacyFragmentsType?): Fragment? = when (type) {
        AWPrivacyFragmentsType.PRIVACY_LANDING_FRAGMENT -> PrivacyPolicyFragment2()
        AWPrivacyFragmentsType.PRIVACY_SETTING_FRAGMENT -> PrivacyLandingFragment()
        AWPrivacyFragmentsType.DATA_COLLECTED_FRAGMENT -> PrivacyDetailFragment()
        AWPrivacyFragmentsType.APP_PERMISSION_FRAGMENT -> PrivacyListFragment()
        AWPrivacyFragmentsType.DEVICE_MANAGEMENT_FRAGMENT -> AWPrivacyDeviceManagementFragment()
        AWPrivacyFragmentsType.DEVICE_MANAGEMENT_DETAILS_FRAGMENT -> AWPrivacyDeviceManagementDetailsFragment()
        else -> null
    }

    override fun onItemSelected(data: AWPrivacyData, position: Int) {
        when (data.fragmentType) {
            AWPrivacyFragmentsType.DATA_SHARING_FRAGMENT -> askDataSharing()
            AWPrivacyFragmentsType.WEBVIEW_FRAGMENT ->
                data.url?.let { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
            else -> fragmentFor(data.fragmentType)?.let { fragment ->
                fragment.arguments = Bundle().apply {
                    putString("DEVICE_MANAGEMENT_ITEM_TYPE", data.itemType?.name)
                    putString("DEVICE_MANAGEMENT_DETAILS_TITLE", data.title)
                }
                show(fragment, true)
            }
        }
    }

    /**
     * A screen that names itself as the next one asks to go on: from the policy screen that is the
     * consent, from the change notice the policy screen.
     */
    override fun onFragmentNavigate(
        addToBackStack: Boolean,
        currentFragmentType: AWPrivacyFragmentsType,
        nextFragmentType: AWPrivacyFragmentsType
    ) {
        when {
            // Naming another type moves there; a type with no screen is ignored.
            currentFragmentType != nextFragmentType -> fragmentFor(nextFragmentType)?.let { show(it, addToBackStack) }
            currentFragmentType == AWPrivacyFragmentsType.PRIVACY_LANDING_FRAGMENT -> accept()
            else -> show(PrivacyPolicyFragment2(), addToBackStack)
        }
    }

    /**
     * The flags are written before finishWithResult runs, so it sees consent as no longer required
     * and reports SUCCESS.
     */
    private fun accept() {
        PrivacyManager.putBoolean("privacyaccpted", true)
        PrivacyManager.putBoolean("userconsentrequired", false)
        PrivacyManager.privacySettings.saveConfig(config)
        // The question is asked at most once because the shown flag is stored through
        // PrivacyManager, not held in the activity.
        if (config.isDataSharingShow && !PrivacyManager.getBoolean("datasharingdiapresnted", false)) {
            askDataSharing()
        } else {
            finishWithResult()
        }
    }

    private fun askDataSharing() {
        // Set before showing, so a later accept does not ask again even if this dialog is
        // dismissed.
        PrivacyManager.putBoolean("datasharingdiapresnted", true)
        ConfirmDialogFragment.newInstance(
            config.dataSharingTitle ?: getString(PrivacyStrings.data_sharing_title),
            config.dataSharingDescription ?: getString(R.string.data_sharing_description),
            getString(PrivacyStrings.data_sharing_on),
            getString(PrivacyStrings.data_sharing_off)
        ).show(supportFragmentManager, "data_sharing")
    }

    override fun onConfirmed() {
        PrivacyManager.putBoolean("datasharingoptinstatus", true)
        finishWithResult()
    }

    override fun onBackPressed() {
        // Inner screens are popped before any exit rule applies.
        if (supportFragmentManager.backStackEntryCount > 0) {
            super.onBackPressed()
        } else if (!PrivacyManager.isUserConsentRequired() || config.isPrivacyRejectShow || previewMode) {
            // A required consent can only be left where the config allows rejecting it.
            finishWithResult()
        }
    }

    private fun finishWithResult() {
        if (!resultDelivered) {
            resultDelivered = true
            // Taken from the stored flag, not from how the screen closed: leaving before consent
            // gives CANCEL.
            val type = if (PrivacyManager.isUserConsentRequired()) AWPrivacyResultType.CANCEL else AWPrivacyResultType.SUCCESS
            // When data sharing is not shown, the status is UNKNOWN even if an earlier opt-in is
            // stored.
            val status = when {
                !config.isDataSharingShow -> AWPrivacyUserOptInStatus.UNKNOWN
                PrivacyManager.getBoolean("datasharingoptinstatus", false) -> AWPrivacyUserOptInStatus.ENABLE_ANALYTICS
                else -> AWPrivacyUserOptInStatus.DISABLE_ANALYTICS
            }
            PrivacyManager.deliverResult(PrivacyResult(type, status))
        }
        // finish still runs when a result was already delivered.
        finish()
    }
}
