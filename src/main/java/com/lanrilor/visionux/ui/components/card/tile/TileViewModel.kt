/*
 * Holds the data and click callbacks for one tile, compared by value so lists of tiles can be
 * diffed.
 */
package com.lanrilor.visionux.ui.components.card.tile

import android.graphics.drawable.Drawable
import androidx.lifecycle.ViewModel

class TileViewModel : ViewModel() {

    /**
     * Every lateinit field must be set before equals, hashCode or toString run, or reading it
     * throws UninitializedPropertyAccessException.
     */
    lateinit var text: String
    var icon: Int = -1
    lateinit var iconUrl: String
    var metaIcon: Int = -1
    lateinit var onTileClick: () -> Unit
    var onMoreClick: (() -> Unit)? = null
    lateinit var authToken: String
    lateinit var tileIconShape: TileIconShape
    lateinit var subTitle: String
    var drawableIcon: Drawable? = null
    /**
     * Part of equality, so toggling it makes the diff treat the tile as a different item.
     */
    var shouldRenderDisabled = false

    /**
     * Two tiles are equal when all display fields and the disabled flag match; the two click
     * callbacks are not compared. TilesDiffCallback relies on this for item identity.
     */
    override fun equals(other: Any?): Boolean =
        when (other) {
            is TileViewModel -> {
                (text == other.text && icon == other.icon && iconUrl == other.iconUrl && metaIcon == other.metaIcon
                        && authToken == other.authToken && tileIconShape == other.tileIconShape
                        && subTitle == other.subTitle && drawableIcon == other.drawableIcon && shouldRenderDisabled == other.shouldRenderDisabled)
            }
            else -> false
        }

    /**
     * Combines the fields in declaration order with the usual multiply-by-31 step; nullable fields
     * add 0 when null.
     */
    override fun hashCode(): Int {
        var result = text.hashCode()
        result = 31 * result + icon
        result = 31 * result + iconUrl.hashCode()
        result = 31 * result + metaIcon
        result = 31 * result + onTileClick.hashCode()
        result = 31 * result + (onMoreClick?.hashCode() ?: 0)
        result = 31 * result + authToken.hashCode()
        result = 31 * result + tileIconShape.hashCode()
        result = 31 * result + subTitle.hashCode()
        result = 31 * result + (drawableIcon?.hashCode() ?: 0)
        result = 31 * result + shouldRenderDisabled.hashCode()
        return result
    }

    override fun toString(): String {
        return "TileViewModel(text=$text, icon=$icon, iconUrl=$iconUrl, metaIcon=$metaIcon, onTileClick=$onTileClick, onMoreClick=$onMoreClick, authToken=$authToken, tileIconShape=$tileIconShape, subTitle=$subTitle, drawableIcon=$drawableIcon, shouldRenderDisabled=$shouldRenderDisabled)"
    }


}
