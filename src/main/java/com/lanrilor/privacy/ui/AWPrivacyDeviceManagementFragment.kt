/*
 * Builds the device management screen: a non-scrolling list of three bold entries, a body text
 * naming the application, and a toolbar installed as the activity's action bar. onAttach takes the
 * host activity as the navigation listener, and setupViews passes that listener to the list
 * adapter, so onAttach must run before onCreateView. The list adapter receives the listener, and
 * each entry points to the device management details fragment. The toolbar's up button is
 * forwarded to the activity's back handling.
 */
package com.lanrilor.privacy.ui

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanrilor.privacy.AWPrivacyConfig
import com.lanrilor.privacy.PrivacyIds
import com.lanrilor.privacy.PrivacyLayouts
import com.lanrilor.privacy.PrivacyStrings

/**
 * This class is responsible for device management screen .
 */

class AWPrivacyDeviceManagementFragment : Fragment() {
    private lateinit var rootView: View
    private var viewCache: HashMap<*, *>? = null
    private lateinit var fragmentCallback: PrivacyNavigationListener

    /**
     * Creates the three entries in display order: what we cannot see, what we collect, how we can
     * protect you. Each has no description and targets DEVICE_MANAGEMENT_DETAILS_FRAGMENT; they
     * differ only in title and item type.
     */
    private fun buildItems(): ArrayList<AWPrivacyData> {
        val dataList = ArrayList<AWPrivacyData>()
        val dmDataFirst = AWPrivacyData().apply {
            title = getString(PrivacyStrings.whatWeCannotSee)
            description = null
            fragmentType = AWPrivacyFragmentsType.DEVICE_MANAGEMENT_DETAILS_FRAGMENT
            itemType = AWPrivacyData.DeviceManagementItemType.WhatWeCannotSee
        }
        // A single bold typeface instance is shared by all three entries.
        val typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        dmDataFirst.typeface = typeface
        dataList.add(dmDataFirst)


        val dmDataSecond = AWPrivacyData().apply {
            title = getString(PrivacyStrings.whatWeCollect)
            description = null
            fragmentType = AWPrivacyFragmentsType.DEVICE_MANAGEMENT_DETAILS_FRAGMENT
            itemType = AWPrivacyData.DeviceManagementItemType.WhatWeCollect
        }
        dmDataSecond.typeface = typeface
        dataList.add(dmDataSecond)

        val dmDataThird = AWPrivacyData().apply {
            title = getString(PrivacyStrings.howWeCanProtectYou)
            description = null
            fragmentType = AWPrivacyFragmentsType.DEVICE_MANAGEMENT_DETAILS_FRAGMENT
            itemType = AWPrivacyData.DeviceManagementItemType.HowWeCanProtectYou
        }
        dmDataThird.typeface = typeface
        dataList.add(dmDataThird)

        return dataList

    }

    private fun setupViews() {
        rootView.findViewById<RecyclerView>(PrivacyIds.recycler_view).apply {
            // Vertical scrolling is switched off, so the list itself never scrolls and its rows
            // move only with whatever contains it.
            layoutManager = object : LinearLayoutManager(activity) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
            adapter =
                PrivacyDataAdapter(activity, buildItems(), fragmentCallback)
        }
        val awPrivacyMainBodyTV = rootView.findViewById<TextView>(PrivacyIds.main_body)
        // The config must be stored in the arguments under "privacyconfigdata". If the arguments
        // or that entry are missing, the cast to a non-null AWPrivacyConfig throws.
        val privacyConfig = arguments?.get("privacyconfigdata") as AWPrivacyConfig
        // The application name fills the format argument of the main body string.
        awPrivacyMainBodyTV.text = getString(PrivacyStrings.privacyMainBody, privacyConfig.applicationName)
        // The host must be an AppCompatActivity. The toolbar becomes its support action bar with
        // the home/up button shown, which is what produces the android.R.id.home item handled in
        // onOptionsItemSelected.
        val toolBar = rootView.findViewById<Toolbar>(PrivacyIds.toolbar)
        toolBar.title = getString(PrivacyStrings.deviceManagementTitle)
        (activity as AppCompatActivity).setSupportActionBar(toolBar)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setHomeButtonEnabled(true)

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement PrivacyNavigationListener, otherwise this cast throws
        // while the fragment is being attached.
        fragmentCallback = activity as PrivacyNavigationListener
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        rootView = inflater.inflate(PrivacyLayouts.device_management_fragment, container, false)
        setupViews()
        // Opting into the options menu routes toolbar item clicks, including home, to
        // onOptionsItemSelected.
        setHasOptionsMenu(true)
        return rootView
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The up arrow behaves like the system back button by delegating to the activity.
            android.R.id.home -> {
                activity?.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
