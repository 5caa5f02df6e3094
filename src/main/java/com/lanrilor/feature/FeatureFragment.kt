/*
 * Shows the registry's features in a RecyclerView, taking the registry and channel labeler from
 * the hosting activity through Provider. onAttach has to succeed before the view and callbacks
 * run, because they dereference provider with !!. Toggles from the adapter go to the registry's
 * setFeatureEnabled, and its Boolean result becomes the answer to shouldChange.
 */
package com.lanrilor.feature

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

class FeatureFragment : Fragment() {

  interface Provider {
    fun getRegistry(): FeatureRegistry
    fun getLabeler(): FeatureChannel.ChannelLabeler
  }

  private var provider: Provider? = null
  private lateinit var featureAdapter: FeatureAdapter

  override fun onAttach(context: Context) {
    super.onAttach(context)
    if (context is Provider) {
      provider = context
    }
    // A host that does not implement Provider leaves provider null, and attaching then fails.
    if (provider == null) {
      throw IllegalArgumentException("Hosting Activity must implement [FeatureFragment.Provider] interface")
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    val view = inflater.inflate(R.layout.fm_frg_feature, container, false)
    // The adapter is created only when the inflated root is a RecyclerView; otherwise
    // featureAdapter is never initialized.
    if (view is RecyclerView) {
      val registry = provider!!.getRegistry()
      val callbacks = createAdapterCallbacks()
      featureAdapter = FeatureAdapter(registry, callbacks)
      view.adapter = featureAdapter
    }
    return view
  }

  private fun createAdapterCallbacks(): FeatureAdapter.FeatureCallbacks {
    return object : FeatureAdapter.FeatureCallbacks {

      override fun shouldChange(enabled: Boolean, feature: Feature): Boolean {
        return provider!!
          .getRegistry()
          .setFeatureEnabled(feature.id, enabled)
      }

      /**
       * The labeler is fetched from the provider on each access.
       */
      override val channelFormatter: FeatureChannel.ChannelLabeler
        get() = provider!!.getLabeler()

    }
  }

}
