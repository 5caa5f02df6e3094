package com.lanrilor.visionux.ui.components.card.shortcard

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView adapter showing each [ShortCardModel] in a [ShortCardView]
 */
class ShortCardAdapter(data: MutableList<ShortCardModel>) :
    RecyclerView.Adapter<ShortCardAdapter.ShortCardViewHolder>() {

    /**
     * Keeps the caller's list rather than a copy, so updateData clears and refills that same list.
     */
    private val data: MutableList<ShortCardModel> = data

    inner class ShortCardViewHolder(private val cardView: ShortCardView) :
        RecyclerView.ViewHolder(cardView) {
        fun bind(model: ShortCardModel) {
            cardView.setViewModel(model)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShortCardViewHolder {
        val cardView = ShortCardView(parent.context)
        return ShortCardViewHolder(cardView)
    }

    override fun onBindViewHolder(holder: ShortCardViewHolder, position: Int) {
        holder.bind(data[position])
    }

    override fun getItemCount() = data.size


    /**
     * The diff must be calculated before data is replaced, since the callback reads the old list.
     * newData is copied before data is cleared, so passing the same list keeps its items.
     */
    fun updateData(newData: MutableList<ShortCardModel>) {
        val diffUtil = DiffUtil.calculateDiff(ShortCardDiffCallback(data, newData))
        val items = newData.toList()
        data.clear()
        data.addAll(items)
        diffUtil.dispatchUpdatesTo(this)
    }
}
