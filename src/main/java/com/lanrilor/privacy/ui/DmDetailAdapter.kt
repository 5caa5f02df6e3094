/*
 * Lists PrivacyViewModel entries in a RecyclerView. Each row is inflated from dm_list_item and
 * filled with the model's title, subtitle and image resource. The two-argument constructor sets
 * the inflater and the list, both lateinit fields that every override reads. Row views are looked
 * up once per holder, so binding a recycled row only replaces its content.
 */
package com.lanrilor.privacy.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanrilor.privacy.PrivacyIds
import com.lanrilor.privacy.PrivacyLayouts
import com.lanrilor.privacy.changeNotification.PrivacyViewModel

class DmDetailAdapter : RecyclerView.Adapter<DmDetailAdapter.DetailViewHolder> {
    private lateinit var layoutInflater: LayoutInflater
    private lateinit var dmDetails: List<PrivacyViewModel>

    constructor()

    constructor(context: Context, dmDetails: List<PrivacyViewModel>) {
        layoutInflater = LayoutInflater.from(context)
        this.dmDetails = dmDetails
    }

    override fun onBindViewHolder(holder: DetailViewHolder, position: Int) {
        holder.title.text = dmDetails[position].title
        holder.details.text = dmDetails[position].subTitle
        // imageId must be a valid drawable resource id, because setImageResource resolves it on
        // every bind.
        holder.image.setImageResource(dmDetails[position].imageId)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailViewHolder {
        val itemView =
            layoutInflater.inflate(PrivacyLayouts.dm_list_item, parent, false)
        return DetailViewHolder(
            itemView
        )
    }

    override fun getItemCount(): Int {
        return dmDetails.size
    }

    /**
     * The three views are found once when the holder is created and exposed through read-only
     * getters, so rebinding avoids repeated findViewById calls.
     */
    inner class DetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var titleView: TextView = itemView.findViewById(PrivacyIds.dm_list_item_title)
        private var detailsView: TextView = itemView.findViewById(PrivacyIds.dm_list_item_details)
        private var imageView: ImageView = itemView.findViewById(PrivacyIds.dm_list_item_image)

        val image: ImageView
            get() = imageView

        val title: TextView
            get() = titleView

        val details: TextView
            get() = detailsView
    }

}
