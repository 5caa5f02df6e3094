/*
 * Shows the privacy change notification. The ChangeSet from the arguments is split into up to
 * three deltas, one per DmChangeType, and each delta is shown as a page of a ViewPager. Tabs are
 * linked only when more than one delta exists. The proceed button asks the host activity, which
 * must implement PrivacyNavigationListener, to open the device management detail change fragment.
 * The optional config supplies the button color and the application name for the body text.
 */
package com.lanrilor.privacy.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.lanrilor.privacy.AWPrivacyConfig
import com.lanrilor.privacy.PrivacyIds
import com.lanrilor.privacy.PrivacyLayouts
import com.lanrilor.privacy.PrivacyStrings
import com.lanrilor.privacy.changeNotification.ChangeSet
import com.google.android.material.tabs.TabLayout

class ChangeNotificationFragment : Fragment() {
    private lateinit var changeSet: ChangeSet
    private lateinit var viewPager: ViewPager
    private lateinit var fragmentCallback: PrivacyNavigationListener
    private var viewCache: HashMap<*, *>? = null

    /**
     * Keys are DmChangeType names so DeltaPagerAdapter can turn them back into constants with
     * valueOf. Null groups are skipped, so a change set holding only permission changes yields one
     * entry. mutableMapOf keeps insertion order, which fixes the page order: device management,
     * permissions, data collection.
     */
    private fun buildDeltaMap(): Map<String, ChangeSet.Delta> {
        val dmDeltaMap = mutableMapOf<String, ChangeSet.Delta>()
        changeSet.deviceManagementItems?.apply {
            dmDeltaMap[DmChangeType.DEVICE_MANAGEMENT.name] = this
        }
        changeSet.appPermissionItems?.apply {
            dmDeltaMap[DmChangeType.APP_PERMISSIONS.name] = this
        }
        changeSet.dataCollectionItems?.apply {
            dmDeltaMap[DmChangeType.DATA_COLLECTION.name] = this
        }
        return dmDeltaMap
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(PrivacyLayouts.change_notification_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The change set is required, and a missing bundle or entry makes this cast throw. The
        // config, by contrast, may be absent.
        changeSet = arguments?.get("CHANGE_SET") as ChangeSet
        val privacyConfig = arguments?.get("privacyconfigdata") as AWPrivacyConfig?
        val dmDeltaMap = buildDeltaMap()

        // Pages are nested fragments, so they use the child fragment manager. Behavior 1 resumes
        // only the page currently shown.
        val pagerAdapter = DeltaPagerAdapter(
            childFragmentManager,
            1, // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
            dmDeltaMap,
            requireContext()
        )

        viewPager = view.findViewById(PrivacyIds.pager)
        viewPager.adapter = pagerAdapter

        val tabMap = dmDeltaMap.keys.toList()
        val deltaSize = tabMap.size
        // With zero or one delta, no tabs are linked to the pager, which matches DeltaPagerAdapter
        // returning no page titles in that case.
        if (deltaSize > 1) {
            val tabLayout = view.findViewById<TabLayout>(PrivacyIds.tab_layout)
            tabLayout.visibility = View.VISIBLE
            tabLayout.setupWithViewPager(viewPager, true)
        }
        //proceed to DM details fragment from the Change notification screen
        fragmentCallback = activity as PrivacyNavigationListener
        val proceedButton = view.findViewById<Button>(PrivacyIds.proceed_button)
        proceedButton.setOnClickListener {
            // Both fragment type arguments name the detail change screen.
            fragmentCallback.onFragmentNavigate(
                true,
                AWPrivacyFragmentsType.DEVICE_MANAGEMENT_DETAIL_CHANGE_FRAGMENT,
                AWPrivacyFragmentsType.DEVICE_MANAGEMENT_DETAIL_CHANGE_FRAGMENT
            )

        }
        // The button keeps its layout background unless the theme supplies a color.
        privacyConfig?.theme?.buttonBackgroundColor?.let { buttonBackgroundColor ->
            buttonBackgroundColor.let {
                proceedButton.setBackgroundColor(buttonBackgroundColor)
            }
        }
        view.findViewById<TextView>(PrivacyIds.main_body).text =
            getString(PrivacyStrings.privacyMainBody, privacyConfig?.applicationName)
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
