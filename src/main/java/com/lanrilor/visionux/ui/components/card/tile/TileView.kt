/*
 * Shows a single tile outside a list: it inflates the tile binding, gives it the card tile
 * background and adds it as its only child.
 */
package com.lanrilor.visionux.ui.components.card.tile

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import design.system.library.resources.R
import app.databinding.TileBinding

class TileView : LinearLayout {
    lateinit var binding: TileBinding
    constructor(context: Context) : super(context) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context, attrs, defStyle
    ) {
        initialize()
    }

    private fun initialize() {
        binding = TileBinding.inflate(LayoutInflater.from(context))
        binding.root.setBackgroundResource(R.drawable.card_tile_background)
        addView(binding.root)
    }

    fun setViewModel(model: TileViewModel) {
        binding.setTile(model)
        // Pending bindings run at once, so the view shows the model before the next frame.
        binding.executePendingBindings()
    }
}
