/*
 * Lays tiles out in a horizontally scrolling grid of one or two rows, with an optional header and
 * expand button. Constructors read the XML flags and inflate the layout. onAttachedToWindow builds
 * the adapter, layout manager, spacing and header state from those flags and the current list.
 * setTilesData later recomputes the row count and swaps the layout manager only when that count
 * changes, with previousRowCount remembering what the current manager was built with.
 */
package com.lanrilor.visionux.ui.components.card.tile

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanrilor.visionux.ui.components.Button
import ui.extensions.SpacingItemDecoration
import ui.extensions.isTablet
import design.system.library.resources.R

open class HorizontalTilesContainer : BaseTilesContainer {

    open var singleRow: Boolean = false
    /**
     * Row count of the grid; starts at 2 and is changed by readAttributes and updateRowCount.
     */
    open var currentRowCount: Int = 2
    /**
     * Row count the current layout manager was built with; setTilesData compares against it to
     * avoid rebuilding the manager.
     */
    open var previousRowCount = 1
    open var shouldShowExpandButton : Boolean = true


    open var shouldShowTitleRow = true

    constructor(context: Context): super(context) {
        inflateLayout()
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        readAttributes(attrs)
        inflateLayout()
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
        readAttributes(attrs)
        inflateLayout()
    }

    private fun inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.horizontal_tiles_container, this, true)
    }

    // a second row is only used once the tiles no longer fit in one row (6 on tablets, 3 on phones)
    open fun updateRowCount(): Int = if (singleRow) {
        currentRowCount = 1
        currentRowCount
    } else {
        // Example: 4 tiles on a phone give 2 rows and 3 give 1; a tablet needs 7 tiles for a
        // second row.
        if (context.isTablet)
            currentRowCount = if (data.size > 6) 2 else 1
        else
            currentRowCount = if (data.size > 3) 2 else 1
        currentRowCount
    }


    open fun readAttributes(attrs: AttributeSet?) {
        attrs?.let {
            val styles = context.obtainStyledAttributes(attrs, R.styleable.HorizontalTilesContainer)
            singleRow = styles.getBoolean(R.styleable.HorizontalTilesContainer_singleRow,false)
            // The row count follows singleRow here, before any data is set.
            currentRowCount = if (singleRow) 1 else 2
            shouldShowTitleRow =
                styles.getBoolean(R.styleable.HorizontalTilesContainer_shouldShowTitleRow, true)
            shouldShowExpandButton = styles.getBoolean(R.styleable.HorizontalTilesContainer_shouldShowExpandButton,true)
            styles.recycle()

            val typedArray =
                context.obtainStyledAttributes(
                    attrs,
                    R.styleable.TilesContainer
                )
            tilesHeader = typedArray.getString(R.styleable.TilesContainer_tilesHeader) ?: ""
            typedArray.recycle()

        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // A new adapter is made on every attach, sharing the container's current list object.
        adapter = HorizontalTilesAdapter(data, context)

        (findViewById<RecyclerView>(R.id.tiles)).layoutManager = object :
            GridLayoutManager(context, currentRowCount, HORIZONTAL, false) {
            // Every child's width is forced to the computed column width and its params are always
            // accepted, so tiles are sized per column rather than by their own layout.
            override fun checkLayoutParams(
                lp: RecyclerView.LayoutParams?
            ): Boolean {
                lp?.let {
                    it.width = TilesAdapter.calculateColumnWidth(context)
                }
                return true
            }
        }
        previousRowCount = currentRowCount

        // Added only when the RecyclerView has no decoration yet, so repeated attaches do not
        // stack spacing.
        findViewById<RecyclerView>(R.id.tiles)
            .takeIf { it.itemDecorationCount < 1 }
            ?.addItemDecoration(SpacingItemDecoration(context, R.dimen.tile_spacing))

        findViewById<RecyclerView>(R.id.tiles).adapter = adapter

        if (tilesHeader.isNotEmpty())
            findViewById<TextView>(R.id.header).text = tilesHeader
        else
            findViewById<TextView>(R.id.header).visibility = View.GONE

        if(!shouldShowExpandButton){
            findViewById<Button>(R.id.expand).visibility = View.GONE
        }

        // With no title row, the header and button are hidden and the grid gets the card padding
        // on all four sides instead.
        if(!shouldShowTitleRow) {
            findViewById<TextView>(R.id.header).visibility = View.GONE
            findViewById<Button>(R.id.expand).visibility = View.GONE

            val paddingDimension = resources.getDimension(R.dimen.card_padding).toInt()
            findViewById<RecyclerView>(R.id.tiles).setPadding(
                paddingDimension, paddingDimension, paddingDimension, paddingDimension
            )
        }
    }

    open fun setExpandClickListener(listener: OnClickListener) {
        findViewById<Button>(R.id.expand).setOnClickListener(listener)
    }

    override fun setTilesData(data: MutableList<TileViewModel>) {
        super.setTilesData(data)
        updateRowCount()
        // The replacement is a plain GridLayoutManager without the column width override from
        // onAttachedToWindow.
        if(previousRowCount != currentRowCount) {
            findViewById<RecyclerView>(R.id.tiles).layoutManager =
                GridLayoutManager(context, currentRowCount, HORIZONTAL, false)
            previousRowCount = currentRowCount
        }
    }
}
