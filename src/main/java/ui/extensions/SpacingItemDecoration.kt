/*
 * Insets every RecyclerView item equally on all sides, using a dimension resource read once as
 * whole pixels.
 */
package ui.extensions

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(context: Context, dimenRes: Int) : RecyclerView.ItemDecoration() {

    private val spacing: Int = context.resources.getDimensionPixelSize(dimenRes)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // Adjacent items each add this inset, so gaps between items are twice the spacing.
        outRect.set(spacing, spacing, spacing, spacing)
    }
}
