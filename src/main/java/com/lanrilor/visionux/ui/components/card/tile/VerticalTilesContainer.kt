/*
 * Lays tiles out in a vertically scrolling grid of 6 columns on tablets and 3 on phones, with an
 * optional header row above them. Constructors read the header text and inflate the layout.
 * onAttachedToWindow builds the layout manager, adapter, header and padding each time the view is
 * attached. BaseTilesContainer.setTilesData passes later lists to that adapter.
 */
package com.lanrilor.visionux.ui.components.card.tile

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ui.extensions.isTablet
import design.system.library.resources.R

open class VerticalTilesContainer : BaseTilesContainer {

    /**
     * Without attributes the header stays empty.
     */
    constructor(context: Context) : super(context) {
        inflateLayout()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        readAttributes(attrs)
        inflateLayout()
    }

    constructor(
        context: Context, attrs: AttributeSet?, defStyle: Int
    ) : super(
        context, attrs, defStyle
    ) {
        readAttributes(attrs)
        inflateLayout()

    }

    private fun inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.vertical_tiles_container, this, true)
    }

    /**
     * Casts the shared adapter field; only a VerticalTilesAdapter is assigned to it here.
     */
    open fun getVerticalAdapter(): VerticalTilesAdapter? =
        if (adapter != null) adapter as VerticalTilesAdapter else null

    open fun readAttributes(attrs: AttributeSet?) {
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.TilesContainer
            )
            tilesHeader = typedArray.getString(R.styleable.TilesContainer_tilesHeader) ?: ""
            typedArray.recycle()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val itemsCount = if (context.isTablet) 6 else 3
        val gridLayoutManager = GridLayoutManager(context, itemsCount)

        // Made anew on every attach with the container's current list object.
        adapter = VerticalTilesAdapter(data, context)

        // the header (view type 0) spans the whole row, tiles (view type 1) take one column
        gridLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            // Example on a phone: the header at position 0 takes all 3 spans, so the tiles after
            // it fill rows of 3.
            override fun getSpanSize(position: Int): Int = when (getVerticalAdapter()?.getItemViewType(position)) {
                0 -> {
                    if(context.isTablet) 6 else 3
                }

                1 -> 1
                else -> -1
            }
        }
        )
        findViewById<RecyclerView>(R.id.tiles).layoutManager = gridLayoutManager
        val verticalAdapter = getVerticalAdapter()
        // Set after the adapter is created, so the adapter's next diff knows whether a header row
        // exists.
        verticalAdapter?.setHeader(tilesHeader)

        // Without a header the grid gets the card padding on all four sides.
        if(tilesHeader.isEmpty()) {
            val paddingDimension =
                resources.getDimension(R.dimen.card_padding).toInt()
            findViewById<RecyclerView>(R.id.tiles).setPadding(
                paddingDimension, paddingDimension, paddingDimension, paddingDimension
            )
        }

        findViewById<RecyclerView>(R.id.tiles).adapter = adapter
        // The spacing decoration is added only once, so repeated attaches keep the same spacing.
        findViewById<RecyclerView>(R.id.tiles)
            .takeIf { it.itemDecorationCount < 1 }
            ?.addItemDecoration(TileSpacingDecoration(context, R.dimen.tile_spacing))
    }
}
