/*
 * Shows the collected data for the device management item type named by the
 * DEVICE_MANAGEMENT_ITEM_TYPE argument, in a list that replaces a progress bar once items arrive.
 * onCreateView inflates the layout into mView, then setupToolbar loads the data and installs the
 * toolbar as the action bar. The load goes through a PrivacyDetailsViewModel scoped to the host
 * AWPrivacyMainActivity: it sets the item type, resets the details, observes the items LiveData
 * and calls refreshItems. The home button navigates back.
 */
package com.lanrilor.privacy.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.ScrollView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanrilor.privacy.PrivacyIds
import com.lanrilor.privacy.PrivacyLayouts
import com.lanrilor.privacy.PrivacyStrings
import com.lanrilor.privacy.changeNotification.PrivacyViewModel

/**
 * Shows the data collected for one device management item type
 */

class AWPrivacyDeviceManagementDetailsFragment : Fragment() {

    /**
     * This is assigned in onCreateView before any other method reads it, and reading it earlier
     * throws.
     */
    private lateinit var mView: View

    /**
     * A missing argument or key yields an empty string, and valueOf rejects that with an
     * exception.
     */
    private fun getDataCollectionDetails() {
        val arguments = arguments
        val viewType: String
        if (arguments != null) {
            viewType = arguments.getString("DEVICE_MANAGEMENT_ITEM_TYPE")
                ?: ""
        } else {
            viewType = ""
        }
        // The cast fails unless the host is AWPrivacyMainActivity, and other fragments of that
        // activity receive this same instance.
        val privacyDetailsViewModel =
            ViewModelProviders.of(activity as AWPrivacyMainActivity)
                .get(PrivacyDetailsViewModel::class.java)
        val progressBar = mView.findViewById<ProgressBar>(PrivacyIds.progressBar)
        val scrollView = mView.findViewById<ScrollView>(PrivacyIds.scrollView)
        // The selected type is set before resetDetails and refreshItems, so the load runs for this
        // item type.
        privacyDetailsViewModel.getItemType()
            .value = AWPrivacyData.DeviceManagementItemType.valueOf(viewType)
        privacyDetailsViewModel.resetDetails()
        // Each new value goes to updateDetails, which shows the list for a non-empty value and
        // shows the progress bar otherwise.
        privacyDetailsViewModel.getItems().observe(this, object : Observer<List<PrivacyViewModel>> {
            override fun onChanged(t: List<PrivacyViewModel>?) {
                updateDetails(t)
            }

            fun updateDetails(details: List<PrivacyViewModel>?) {
                // an empty list keeps the progress bar showing
                details?.takeIf { it.isNotEmpty() }?.run {
                    progressBar.visibility = View.GONE
                    scrollView.visibility = View.VISIBLE
                    mView.findViewById<RecyclerView>(
                        PrivacyIds.dmDetailsList
                    ).apply {
                        layoutManager = object : LinearLayoutManager(activity) {
                            override fun canScrollVertically(): Boolean {
                                return false
                            }
                        }
                        adapter =
                            DmDetailAdapter(activity as AppCompatActivity, this@run)
                    }
                    return
                }

                progressBar.visibility = View.VISIBLE
                scrollView.visibility = View.GONE
            }
        })
        // The load starts only after the observer above is registered.
        privacyDetailsViewModel.refreshItems()
    }

    private fun setupToolbar() {
        // The data load runs before the toolbar setup, and both read mView, so this must run after
        // inflation.
        getDataCollectionDetails()
        mView.findViewById<Toolbar>(PrivacyIds.toolbar).let {
            // This falls back to the gdprMdmData string when no title argument is given.
            it.setTitle(
                arguments?.getString("DEVICE_MANAGEMENT_DETAILS_TITLE")
                    ?: getString(PrivacyStrings.gdprMdmData)
            )
            (activity as AppCompatActivity).setSupportActionBar(it)
            (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
            (activity as AppCompatActivity).supportActionBar?.setHomeButtonEnabled(true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
            mView = inflater.inflate(PrivacyLayouts.dmDetailsFragment, container, false)
            setupToolbar()
            setHasOptionsMenu(true)
            return mView
    }


    /**
     * The up arrow triggers back navigation, and every other item goes to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                activity?.onBackPressed()
                true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
