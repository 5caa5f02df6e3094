/*
 * Holds the data for one short card, adding a video URL, a second title and subtitle, a view type,
 * a sort order and a click action to the base card model. A card click runs the click action only
 * while isExpanded is true; otherwise the click is logged under the second title and dropped.
 * Equality and hashing compare a fixed set of fields, and ShortCardDiffCallback uses that equality
 * to match items across lists.
 */
package com.lanrilor.visionux.ui.components.card.shortcard

import android.text.TextUtils
import vision.log.VisionLogger
import com.lanrilor.visionux.ui.components.model.CardModel

/**
 * Card model shown by a [ShortCardView]
 */
class ShortCardModel : CardModel() {
    var videoUrl: String = ""
    private var subtitle2: String = ""
    private var title2: String = ""


    private var viewType: Int = -1

    private var sortOrder: Int = -1

    /**
     * Defaults to a no-op lambda, so with nothing else assigned, a click on an expanded card does
     * nothing.
     */
    private var clickAction: () -> Unit = {}

    /**
     * ShortCardView calls this from the click interceptor on its video layout.
     */
    fun onCardClick() {
        if (isExpanded)
            clickAction.invoke()
        else
            VisionLogger.log(title2, "onCard click ignored because userInteraction has been disabled")
    }


    /**
     * Anything that is not a ShortCardModel, including null, is unequal. Extras are compared only
     * by size and actions by their items list, so extras of equal size but different contents
     * still count as equal. title2 and clickAction take no part in the comparison.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is ShortCardModel)
            return false
        return this.timestamp == other.timestamp &&
                this.position == other.position &&
                TextUtils.equals(this.title, other.title) &&
                TextUtils.equals(this.description, other.description) &&
                TextUtils.equals(this.subtitle, other.subtitle) &&
                TextUtils.equals(this.videoUrl, other.videoUrl) &&
                this.isDismissible == other.isDismissible &&
                this.extras?.size == other.extras?.size &&
                this.viewType == other.viewType &&
                this.tags == other.tags &&
                this.actions?.items == other.actions?.items &&
                this.tags == other.tags &&
                this.isPrimary == other.isPrimary &&
                TextUtils.equals(this.header, other.header) &&
                TextUtils.equals(this.subtitle2, other.subtitle2) &&
                this.content == other.content &&
                this.sortOrder == other.sortOrder
    }

    /**
     * Like equals, the hash uses extras size and actions items, so models that are equal
     * produce the same hash.
     */
    override fun hashCode(): Int {
        // Folds the fields in steps of 31, so a timestamp hash h and position 2 give 31*h + 2
        // after the second step. A null extras, actions items or content adds 0.
        var result = timestamp.hashCode()
        result = 31 * result + position
        result = 31 * result + title.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + subtitle.hashCode()
        result = 31 * result + videoUrl.hashCode()
        result = 31 * result + isDismissible.hashCode()
        result = 31 * result + (extras?.size ?: 0)
        result = 31 * result + viewType
        result = 31 * result + tags.hashCode()
        result = result * 31 + (actions?.items?.hashCode() ?: 0)
        result = 31 * result + subtitle2.hashCode()
        result = 31 * result + sortOrder
        result = 31 * result + isPrimary.hashCode()
        result = 31 * result + header.hashCode()
        result = 31 * result + (content?.hashCode() ?: 0)
        return result
    }

}
