/*
 * Stores the tile list for the horizontal and vertical containers and passes each new list to the
 * adapter once one exists. For a horizontal container it also sets the expand button label and
 * shows or hides it.
 */
package com.lanrilor.visionux.ui.components.card.tile

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.lanrilor.visionux.ui.components.Button
import ui.extensions.isTablet
import design.system.library.resources.R

open class BaseTilesContainer : LinearLayout {

    /**
     * Null until a subclass creates it on attach; until then, setTilesData only stores the list.
     */
    var adapter: TilesAdapter? = null
    var data: MutableList<TileViewModel> = ArrayList()
    var tilesHeader: String = ""

    constructor(context: Context): super(context) {
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int
    ) : super(
        context,
        attrs,
        defStyle
    ) {
    }

    open fun setTilesData(data: MutableList<TileViewModel>) {
        this.data = data
        adapter?.updateData(data)

        if (this is HorizontalTilesContainer) {
            // tiles per row: 6 on tablets, 3 on phones
            val value = if(context.isTablet) 6 else 3
            findViewById<Button>(R.id.expand).text = context.getString(R.string.expand_count, data.size)

            // Example: on a phone with currentRowCount 2 there is room for 6 tiles, so 6 hides the
            // button and 7 shows it when both flags are true; currentRowCount here is the value
            // before the subclass recomputes it.
            if (data.size <= value * currentRowCount)
                findViewById<Button>(R.id.expand).visibility = View.GONE
            else if (shouldShowExpandButton && shouldShowTitleRow)
                findViewById<Button>(R.id.expand).visibility = View.VISIBLE
        }
    }
}
