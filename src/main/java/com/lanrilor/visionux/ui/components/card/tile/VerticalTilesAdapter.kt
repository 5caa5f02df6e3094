/*
 * Extends TilesAdapter with an optional header row at adapter position 0. The header is present
 * whenever getHeader() returns non-empty text. It uses view type 0 and its own layout, while tile
 * positions are shifted down by one before the parent binds them.
 */
package com.lanrilor.visionux.ui.components.card.tile

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import vision.ux.kit.res.LayoutRes

open class VerticalTilesAdapter(tiles: MutableList<TileViewModel>, context: Context): TilesAdapter(tiles, context) {

    private var headerPosition = 0
    private val headerCount = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TilesAdapter.TileViewHolder {
        return if (viewType == 0) {
            val view =
                LayoutInflater.from(parent.context).inflate(LayoutRes.containerHeader, null, false)
            TileViewHolder(view)
        } else {
            super.onCreateViewHolder(parent, viewType)
        }
    }

    override fun onBindViewHolder(holder: TileViewHolder, position: Int) {
        if (getItemViewType(position) == 0) {
            holder.setHeaderTitle(this@VerticalTilesAdapter.getHeader())
        } else {
            // With a header, adapter position 3 binds tile index 2; without one, positions pass
            // through unchanged.
            super.onBindViewHolder(holder, position - (if (hasHeader()) headerCount else 0))
        }
    }

    override fun getItemCount(): Int {
        // Five tiles plus a header give six rows.
        return super.getItemCount() + (if (hasHeader()) headerCount else 0)
    }

    /**
     * View type 0 is the header, 1 is a tile.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == headerPosition && hasHeader()) 0 else 1
    }

    /**
     * TextUtils.isEmpty counts null as empty, so null or empty header text hides the header. It is
     * open so subclasses can decide differently.
     */
    open fun hasHeader() = !TextUtils.isEmpty(getHeader())
}
