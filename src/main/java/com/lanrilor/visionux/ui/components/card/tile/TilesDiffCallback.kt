/*
 * Tells DiffUtil how two tile lists differ, optionally with a header row at position 0 that is in
 * neither list.
 */
package com.lanrilor.visionux.ui.components.card.tile

import androidx.recyclerview.widget.DiffUtil

class TilesDiffCallback(private val hasHeader: Boolean,  private val oldList: List<TileViewModel>, private val newList: List<TileViewModel>) :
        DiffUtil.Callback() {

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // With a header, each position is one past its list index, and any pair involving
            // position 0 counts as the same item; otherwise identity is TileViewModel equality.
            return if(hasHeader) {
                return if(oldItemPosition == 0 || newItemPosition == 0) true else oldList[oldItemPosition-1] == newList[newItemPosition-1]
            } else {
                oldList[oldItemPosition] == newList[newItemPosition]
            }
        }


        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return if(hasHeader) {
                // Contents are judged by title text alone.
                return if(oldItemPosition == 0 || newItemPosition == 0) true else oldList[oldItemPosition-1].text == newList[newItemPosition-1].text
            } else oldList[oldItemPosition].text == newList[newItemPosition].text
        }

        /**
         * The header row is counted whenever there is a header, including for an empty list.
         */
        override fun getNewListSize(): Int { return newList.size.plus(if(hasHeader) 1 else 0)}

        /**
         * Example: two old tiles with a header give an old size of 3.
         */
        override fun getOldListSize(): Int { return oldList.size.plus(if(hasHeader) 1 else 0)}
    }
