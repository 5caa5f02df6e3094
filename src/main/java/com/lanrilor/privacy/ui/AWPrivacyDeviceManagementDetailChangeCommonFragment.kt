/*
 * Shows the items a change added to and removed from device management, in two titled lists, using
 * the DM_CHANGE_DELTA and DM_CHANGE_TYPE arguments. onCreateView inflates the layout, then
 * onViewCreated reads both arguments. For each side that is present and non-empty, it sets that
 * side's title from DmChangeType and fills a DmDetailAdapter with view models from toAdapterItems.
 * When a side is missing or empty, its title and list are left untouched.
 */
package com.lanrilor.privacy.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanrilor.privacy.PrivacyIds
import com.lanrilor.privacy.PrivacyLayouts
import com.lanrilor.privacy.changeNotification.ChangeSet
import com.lanrilor.privacy.changeNotification.MainItem
import com.lanrilor.privacy.changeNotification.PrivacyViewModel

/**
 * Lists the items added to and removed from device management in a change
 */

class AWPrivacyDeviceManagementDetailChangeCommonFragment : Fragment() {

    /**
     * Builds one view model per item, in the same order, through each item's createViewModel; the
     * cast throws unless the host activity is an AppCompatActivity.
     */
    private fun toAdapterItems(privacyItems: List<MainItem>): List<PrivacyViewModel> {
        val privacyViewModelList = mutableListOf<PrivacyViewModel>()
        privacyItems.forEach {
            val viewModel =it.createViewModel(activity as AppCompatActivity)
            privacyViewModelList.add(viewModel)

        }
        return privacyViewModelList
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(PrivacyLayouts.dmChangeDetailView, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This is null when there are no arguments or the key is absent, and then neither section
        // is touched.
        val changeSet  =  arguments?.run {
            if (containsKey("DM_CHANGE_DELTA")) {
                this.getParcelable<ChangeSet.Delta>("DM_CHANGE_DELTA")
            } else {
                null
            }
        }
        // A null type leaves the title text null, while a string that matches no DmChangeType
        // constant makes valueOf throw.
        val changeTypeString =  arguments?.run {
            if (containsKey("DM_CHANGE_TYPE")) {
                this.getString("DM_CHANGE_TYPE")
            } else {
                null
            }
        }
        // The added title uses the first element of the pair from getTabTitleAndSubtitle, and the
        // removed title below uses the second.
        changeSet?.added?.takeIf { it.isNotEmpty() }?.let {
            view.findViewById<TextView>(PrivacyIds.addedTitle).apply {
                this.text = changeTypeString?.let { DmChangeType.valueOf(it).getTabTitleAndSubtitle(requireContext()).first }
                this.visibility =  View.VISIBLE
            }
            val added = view.findViewById<RecyclerView>(PrivacyIds.addedList)
            added.visibility =  View.VISIBLE
            // Vertical scrolling is turned off, so this list does not scroll by itself.
            added.layoutManager = object : LinearLayoutManager(activity) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
            added.adapter = DmDetailAdapter(activity as AppCompatActivity , toAdapterItems(it))
        }
        changeSet?.removed?.takeIf { it.isNotEmpty() }?.let {
            view.findViewById<TextView>(PrivacyIds.removedTitle).apply {
                this.text = changeTypeString?.let { DmChangeType.valueOf(it).getTabTitleAndSubtitle(requireContext()).second }
                this.visibility =  View.VISIBLE
            }
            val removed = view.findViewById<RecyclerView>(PrivacyIds.removedList)
            removed.visibility =  View.VISIBLE
            removed.layoutManager = object : LinearLayoutManager(activity) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
            removed.adapter = DmDetailAdapter(activity as AppCompatActivity, toAdapterItems(it))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
