package com.lanrilor.privacy.ui

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanrilor.privacy.PrivacyIds
import com.lanrilor.privacy.PrivacyLayouts

/**
 * Shows AWPrivacyData rows (title, optional description, typeface); a tap hands the row and its
 * position to the navigation listener.
 */
class PrivacyDataAdapter(
    context: Context?,
    private val items: List<AWPrivacyData>,
    private val listener: PrivacyNavigationListener?
) : RecyclerView.Adapter<PrivacyDataAdapter.DataViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DataViewHolder =
        DataViewHolder(inflater.inflate(PrivacyLayouts.view_adp_privacy_item, parent, false))

    override fun onBindViewHolder(holder: DataViewHolder, position: Int) {
        val data = items[position]
        holder.title.text = data.title
        // A null typeface leaves the view's current one untouched.
        data.typeface?.let { holder.title.typeface = it }
        holder.description.text = data.description
        // A null or empty description hides the line instead of leaving a blank gap under the
        // title.
        holder.description.visibility = if (TextUtils.isEmpty(data.description)) View.GONE else View.VISIBLE
        // The position is read at click time, so it follows moves. It can be
        // RecyclerView.NO_POSITION (-1) during a layout change.
        holder.itemView.setOnClickListener { listener?.onItemSelected(data, holder.adapterPosition) }
    }

    override fun getItemCount(): Int = items.size

    class DataViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(PrivacyIds.item_title)
        val description: TextView = itemView.findViewById(PrivacyIds.item_subtitle)

        /**
         * The icon is always hidden; these rows show text only.
         */
        init {
            itemView.findViewById<View>(PrivacyIds.item_icon).visibility = View.GONE
        }
    }
}
