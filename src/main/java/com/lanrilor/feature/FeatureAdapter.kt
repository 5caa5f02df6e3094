package com.lanrilor.feature

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanrilor.feature.viewholder.FeatureItemBinding

/**
 * Lists only features that allow local enablement and are not UNAVAILABLE when the adapter is
 * built; the list is not refreshed later, so later state changes do not add or remove rows.
 */
internal class FeatureAdapter(
    private val featureRegistry: FeatureRegistry,
    private val featureCallbacks: FeatureCallbacks
) : RecyclerView.Adapter<FeatureAdapter.FeatureViewHolder>() {

    /**
     * Callbacks used by the adapter.
     */
    internal interface FeatureCallbacks {
        /** Callback for granting or denying a feature status change.  */
        fun shouldChange(state: Boolean, feature: Feature): Boolean

        /** Optional formatter for channel labels.  */
        val channelFormatter: FeatureChannel.ChannelLabeler?
    }

    /**
     * ViewHolder for feature items.
     */
    internal inner class FeatureViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val binding = FeatureItemBinding.bind(view)

        /** Checkbox used to enable or disable features.  */
        val enabledCheckBox: CheckBox
            get() = binding.checkBox

        /** Textview used to display the feature summary.  */
        val summaryView: TextView
            get() = binding.title

        /** Textview used to display the feature channel.  */
        val channelView: TextView
            get() = binding.subtitle

        /** Root view of the item. Can be tagged to associate with a feature object.  */
        val itemContainer: View = view

        override fun toString(): String {
            // Adds the checkbox text to the default holder string, e.g. "ViewHolder{...} 'Label'".
            return super.toString() + " '" + enabledCheckBox.text + '\''
        }
    }

    // List of features.
    private val items: MutableList<Feature>

    /**
     * refreshState is called for every locally togglable feature here, so building the adapter can
     * query each one's state.
     */
    init {
        this.items = ArrayList<Feature>()
        // Keep features that may be toggled locally and are not unavailable.
        for (feature in featureRegistry.getFeatures()) {
            if (feature.isLocalEnablementAllowed &&
                featureRegistry.refreshState(feature.id).value !=
                StateValue.UNAVAILABLE
            ) {
                items.add(feature)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeatureViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.fragment_featureitem, parent, false)
        return FeatureViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: FeatureViewHolder, position: Int) {
        val feature = items[position]

        // Handles state listening and changing.
        val listener = CompoundButton.OnCheckedChangeListener { button, checked ->
            if (checked != featureRegistry.isFeatureEnabled(feature.id)) {
                // Checkbox state change requested.
                applyCheckedChange(feature, button, checked)
            }
        }
        // The listener is replaced before isChecked is set below, so a recycled holder's old
        // listener never sees the new row's value. That assignment still fires this listener, but
        // it matches the registry state, so the guard ignores it.
        holder.enabledCheckBox.setOnCheckedChangeListener(listener)

        // Populate fields for given feature item.
        holder.enabledCheckBox.isChecked = featureRegistry.isFeatureEnabled(feature.id)
        holder.enabledCheckBox.contentDescription = feature.summary
        holder.summaryView.text = feature.summary
        val channel = feature.channel
        // The label comes from the optional formatter; the channel description is used when there
        // is no formatter or it returns null.
        holder.channelView.text = featureCallbacks.channelFormatter?.label(channel)
            ?: channel.description

        // Tag the item view with its feature.
        holder.itemContainer.tag = feature
    }

    override fun getItemCount(): Int {
        return items.size
    }

    // Handles checkbox state changes and callbacks.
    private fun applyCheckedChange(feature: Feature, button: CompoundButton, checked: Boolean) {
        // revert sets the box back to !checked. The listener then sees a value matching the
        // registry again, so reverting does not start another change request.
        val callback: FeatureCallback = object : FeatureCallback {
            override fun confirm() {
                // A change that is confirmed can still be vetoed by shouldChange, in which case
                // the checkbox is reverted.
                if (!featureCallbacks.shouldChange(checked, feature)) {
                    revert()
                }
            }

            override fun revert() {
                button.isChecked = !checked
            }
        }
        // If no listener is present, confirm the change immediately.
        if (null == feature.localEnablementListener ||
            null == feature.localEnablementListener!!.invoke(
                feature.id, if (checked) StateValue.ENABLED else StateValue.DISABLED, callback
            )
        ) {
            // Runs when the feature has no local enablement listener, or when that listener
            // returns null. Any non-null result leaves confirm or revert to the listener through
            // the callback.
            callback.confirm()
        }
    }
}
