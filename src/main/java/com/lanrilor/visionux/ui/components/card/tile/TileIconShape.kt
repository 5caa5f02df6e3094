/*
 * Maps each icon shape to the drawable resource that TilesAdapter sets as the thumbnail
 * background.
 */
package com.lanrilor.visionux.ui.components.card.tile

import design.system.library.resources.R

enum class TileIconShape(val value: Int) {
    ROUNDED_SQUARE(R.drawable.rounded_square_icon_background),
    CIRCULAR(R.drawable.circular_icon_background)
}
