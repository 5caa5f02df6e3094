package com.lanrilor.feature

import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.lanrilor.feature.stability.MilestoneStateFilter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A host screen that hands the feature list its registry, as the fragment asks of its activity. */
class FeatureHost : FragmentActivity(), FeatureFragment.Provider {
    /**
     * Backs the FeatureFlags below and is public so the test can read what a toggle stored.
     */
    val flags = HashMap<String, Boolean>()
    private val registry = FeatureRegistry(object : FeatureFlags {
        override fun setFlag(key: String, enabled: Boolean) { flags[key] = enabled }
        override fun getFlag(key: String, defaultValue: Boolean) = flags[key] ?: defaultValue
        override fun contains(key: String) = flags.containsKey(key)
    }, MilestoneStateFilter(FeatureChannel.GA)).also {
        CoreFeatureRegistrar().registerFeatures(it)
        // Registered after the core features; it is the one whose definition allows a local
        // change, so it is the single listed row.
        it.register(CoreFeatureRegistrar().createFeature("dark_mode", "Dark mode", requiresSuperuser = true))
    }

    override fun getRegistry() = registry
    /**
     * The subtitle is this prefix plus the channel's description, which gives the "Channel:
     * Release" checked in the test.
     */
    override fun getLabeler() = object : FeatureChannel.ChannelLabeler {
        override fun label(channel: FeatureChannel) = "Channel: " + channel.description
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportFragmentManager.beginTransaction().add(android.R.id.content, FeatureFragment()).commitNow()
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FeatureFragmentTest {
    @Test
    fun listsTheLocallySwitchableFeaturesAndSwitchesThem() {
        val host = Robolectric.buildActivity(FeatureHost::class.java).setup().get()
        val list = host.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as RecyclerView
        // Measuring and laying the list out by hand, in a 480 by 800 area, makes the RecyclerView
        // bind its rows so getChildAt(0) returns one.
        list.measure(0, 0)
        list.layout(0, 0, 480, 800)
        shadowOf(Looper.getMainLooper()).idle()

        // The core feature allows no local change, so only the app's own one is listed.
        assertEquals(1, list.adapter!!.itemCount)
        val row = list.getChildAt(0)
        assertEquals("Dark mode", row.findViewById<TextView>(ViewIds.titleId).text.toString())
        assertEquals("Channel: Release", row.findViewById<TextView>(ViewIds.subtitleId).text.toString())
        val box = row.findViewById<CheckBox>(ViewIds.checkBoxId)
        assertTrue(box.isChecked)

        // The click toggles the box, and the change goes through the registry into the host's flag
        // map, so the registry, the stored flag and the box all read false.
        box.performClick()
        assertFalse(host.getRegistry().isFeatureEnabled("dark_mode"))
        assertEquals(false, host.flags["dark_mode"])
        assertFalse(box.isChecked)
    }
}
