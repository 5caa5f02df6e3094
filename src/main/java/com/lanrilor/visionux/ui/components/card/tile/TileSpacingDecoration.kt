/*
 * Sets the padding around each tile in a RecyclerView grid from one dimension resource. Every side
 * gets the spacing unless the adapter is a VerticalTilesAdapter with a header. In that case the
 * item position and a span count decide which vertical sides are dropped. The span count is 6 on
 * tablets and 3 otherwise.
 */
package com.lanrilor.visionux.ui.components.card.tile

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import ui.extensions.isTablet

class TileSpacingDecoration(context: Context, spacingRes: Int) : RecyclerView.ItemDecoration() {

    /**
     * Resolved once at construction, so the decoration must be recreated to pick up a different
     * value.
     */
    private var spacing = context.resources.getDimensionPixelSize(spacingRes)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        val spanCount = if (parent.context!!.isTablet) 6 else 3

        // with a header, the header, the first row and the last row get no outer vertical spacing
        val adapter = parent.adapter
        val hasHeader = if (adapter is VerticalTilesAdapter) adapter.hasHeader() else false

        if (hasHeader) {
            val position = parent.getChildAdapterPosition(view)
            when {
                position == 0 -> {
                    outRect.set(spacing, 0, spacing, 0)
                }
                // With 3 columns, positions 1 to 3 are the first tile row after the header, so
                // they keep only bottom spacing.
                position <= spanCount -> {
                    outRect.set(spacing, 0, spacing, spacing)
                }
                // With 10 items including the header and 3 columns, positions 7 to 9 count as the
                // last row and keep only top spacing. The cast holds because hasHeader is true
                // only for a VerticalTilesAdapter.
                position >= (adapter as VerticalTilesAdapter).itemCount - spanCount -> {
                    outRect.set(spacing, spacing, spacing, 0)
                }
                else -> outRect.set(spacing, spacing, spacing, spacing)
            }
        } else {
            outRect.set(spacing, spacing, spacing, spacing)
        }
    }
}
