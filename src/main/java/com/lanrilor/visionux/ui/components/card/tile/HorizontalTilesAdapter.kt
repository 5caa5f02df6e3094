/*
 * Adds nothing to TilesAdapter; the horizontal container uses it as its adapter type.
 */
package com.lanrilor.visionux.ui.components.card.tile

import android.content.Context

open class HorizontalTilesAdapter(tiles: MutableList<TileViewModel>, context : Context)  : TilesAdapter(tiles, context)
