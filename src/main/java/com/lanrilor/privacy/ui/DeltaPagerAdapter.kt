/*
 * Supplies one page per delta map entry, in the map's iteration order. Each page is an
 * AWPrivacyDeviceManagementDetailChangeCommonFragment that receives the entry's delta under
 * "DM_CHANGE_DELTA" and its key under "DM_CHANGE_TYPE". Titles come from DmChangeType, so every
 * key must be the name of one of its constants.
 */
package com.lanrilor.privacy.ui

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.lanrilor.privacy.changeNotification.ChangeSet

class DeltaPagerAdapter(
    fragmentMgr: FragmentManager,
    behavior: Int,
    dmDeltaMap: Map<String, ChangeSet.Delta>,
    context: Context
) : FragmentPagerAdapter(fragmentMgr, behavior) {

    private val deltaMap = dmDeltaMap
    private val context = context

    override fun getCount(): Int {
        return deltaMap.size;
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Titles exist only with two or more entries; a single page gets null. For example, with
        // keys [DEVICE_MANAGEMENT, DATA_COLLECTION], position 1 yields the data collection tab
        // title.
        val keys = deltaMap.keys.toList().let {
            if (it.size > 1) it else null
        }
        return keys?.let {
            DmChangeType.valueOf(it[position]).getTabTitle(context)
        }
    }

    override fun getItem(position: Int): Fragment {
        // The map is turned into a list so the position can index an entry. An empty map leaves
        // the fragment without arguments, but getCount is then 0.
        val deltas = deltaMap.takeIf { !it.isEmpty() }
        return AWPrivacyDeviceManagementDetailChangeCommonFragment().apply {
            deltas?.let {
                val bundle = Bundle()
                bundle.putParcelable("DM_CHANGE_DELTA", deltas.toList()[position].second)
                bundle.putString("DM_CHANGE_TYPE", deltas.toList()[position].first)
                arguments = bundle
            }
        }
    }
}
