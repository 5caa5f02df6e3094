/*
 * Tells DiffUtil how two lists of short card models line up. An item matches only when the whole
 * models are equal by ShortCardModel.equals, and a matched pair counts as unchanged when its
 * subtitle and video URL agree.
 */
package com.lanrilor.visionux.ui.components.card.shortcard

import androidx.recyclerview.widget.DiffUtil

/**
 * Diff callback comparing an old and a new list of [ShortCardModel]
 */
class ShortCardDiffCallback(
    private val oldList: List<ShortCardModel>,
    private val newList: List<ShortCardModel>
) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition] == newList[newItemPosition]

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition].subtitle == newList[newItemPosition].subtitle &&
                oldList[oldItemPosition].videoUrl == newList[newItemPosition].videoUrl
}
