package com.lanrilor.privacy.datamodels

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.lanrilor.privacy.PrivacyWebClipKeys
import com.lanrilor.privacy.changeNotification.MainItem
import com.lanrilor.privacy.changeNotification.PrivacyViewModel
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Data class which represents a item received from the API call for fetching web clip content
 * at runtime, which inherits from MainItem to be added as a privacy item on privacy web clip
 *
 * @see [MainItem]
 * @property identifier is the string identifier for a privacy item used for fetching resource
 * using [PrivacyWebClipKeys]
 * @property title is the title for a privacy item in the API format
 * @property subTitle is the subtitle for a privacy item in the API format
 * @property subItems is the list of sub items for a privacy item
 * @property subItemsVisible is the boolean used to signify whether to build summary from
 * collectSubItemsList for a privacy item
 * @property collectSubItemsList is the list of sub items for a privacy item in the What We Collect
 * section on privacy web clip
 * @property cannotSeeSubItemsList is the list of sub items for a privacy item in the What We Cannot
 * See section on privacy web clip
 * @property protectActionSubItemsList is the list of sub items for a privacy item in the How We Can
 * Protect You section on privacy web clip
 */
@JsonClass(generateAdapter = true)
data class PrivacyItem(
    @Json(name = "ItemName")
    private val identifier: String,
    @Json(name = "ItemImageLabel")
    private val title: String,
    @Json(name = "ItemMainImageLabel")
    private val subTitle: String,
    @Json(name = "SubItems")
    private val subItems: List<PrivacySubItem>,
    @Json(name = "SubItemsVisible")
    private val subItemsVisible: Boolean,
    @Json(name = "CollectSubItemsList")
    private var collectSubItemsList: List<PrivacySubItem>,
    @Json(name = "CannotSeeSubItemsList")
    private val cannotSeeSubItemsList: List<PrivacySubItem>,
    @Json(name = "ProtectActionSubItemsList")
    private val protectActionSubItemsList: List<PrivacySubItem>
) : MainItem, Parcelable {

    /**
     * Builds summary text corresponding to a privacy item in a privacy web clip.
     *
     * Summary text starts with the label of the subtitle and, when sub items are visible,
     * goes on with the labels of the collect sub items.
     * @param context
     * @return String derived from the labels of the current privacy item
     */
    private fun buildSummary(context: Context): String {
        // valueOf throws for a name that is not a PrivacyWebClipKeys constant, so the raw subtitle
        // text is used instead of a label.
        val summary = runCatching {
            StringBuilder(PrivacyWebClipKeys.valueOf(subTitle).getLabel(context))
        }.getOrElse { StringBuilder(subTitle) }
        // Each collect sub-item follows two line breaks. For example, subtitle "A" with sub-items
        // X and Y gives "A", blank line, "X", blank line, "Y". Each is a resolved label or the raw
        // identifier.
        if (subItemsVisible) {
            collectSubItemsList.forEach { item ->
                summary.also {
                    it.appendln()
                    it.appendln()
                    // Same fallback per sub-item: an unknown identifier is shown as it is.
                    val label = runCatching {
                        PrivacyWebClipKeys.valueOf(item.identifier).getLabel(context)
                    }.getOrElse { item.identifier }
                    it.append(
                        label
                    )
                }
            }
        }
        return summary.toString()
    }

    /**
     * Creates PrivacyViewModel corresponding to a privacy item in a privacy web clip.
     *
     * @param context
     * @return PrivacyViewModel model for the current privacy item
     */
    override fun createViewModel(context: Context): PrivacyViewModel {
        // The title falls back to the raw identifier when it is not a known key.
        val item = runCatching {
            PrivacyWebClipKeys.valueOf(identifier).getLabel(context)
        }.getOrElse { identifier }
        val summary = buildSummary(context)
        // 0 is not a valid Android resource ID, so it means there is no image for an unknown
        // identifier.
        val resourceId: Int = runCatching {
            PrivacyWebClipKeys.valueOf(identifier).getResourceId()
        }.getOrElse { 0 }
        return PrivacyViewModel(
            item,
            summary,
            resourceId
        )
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Layout is three strings, then four lists written as a count followed by their items, with
     * the flag as int 1 or 0 between the first two lists. createFromParcel must read in this same
     * order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(identifier)
            writeString(title)
            writeString(subTitle)
            writeInt(subItems.size)
            subItems.forEach {
                // Items are written inline with no per-item marker, so the reader calls
                // PrivacySubItem.createFromParcel directly for each one.
                it.writeToParcel(parcel, 0)
            }
            writeInt(if (subItemsVisible) 1 else 0)
            writeInt(collectSubItemsList.size)
            collectSubItemsList.forEach {
                it.writeToParcel(parcel, 0)
            }
            writeInt(cannotSeeSubItemsList.size)
            cannotSeeSubItemsList.forEach {
                it.writeToParcel(parcel, 0)
            }
            writeInt(protectActionSubItemsList.size)
            protectActionSubItemsList.forEach {
                it.writeToParcel(parcel, 0)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<PrivacyItem> {
        override fun createFromParcel(parcel: Parcel): PrivacyItem {
            // These strings come from non-null fields in writeToParcel, so the later !! hold for
            // parcels written by this class.
            val identifier = parcel.readString()
            val title = parcel.readString()
            val subTitle = parcel.readString()
            val subItemsSize = parcel.readInt()
            // The count is used as the initial capacity; a negative count makes ArrayList throw
            // IllegalArgumentException.
            val subItems: ArrayList<PrivacySubItem> = ArrayList(subItemsSize)
            repeat(subItemsSize) {
                subItems.add(PrivacySubItem.createFromParcel(parcel))
            }
            // Any nonzero int reads as true.
            val subItemsVisible: Boolean = parcel.readInt() != 0
            val collectSubItemsSize = parcel.readInt()
            val collectSubItems: ArrayList<PrivacySubItem> = ArrayList(collectSubItemsSize)
            repeat(collectSubItemsSize) {
                collectSubItems.add(PrivacySubItem.createFromParcel(parcel))
            }
            val cannotSeeSubItemsSize = parcel.readInt()
            val cannotSeeSubItems: ArrayList<PrivacySubItem> = ArrayList(cannotSeeSubItemsSize)
            repeat(cannotSeeSubItemsSize) {
                cannotSeeSubItems.add(PrivacySubItem.createFromParcel(parcel))
            }
            val protectActionSubItemsSize = parcel.readInt()
            val protectActionSubItems: ArrayList<PrivacySubItem> =
                ArrayList(protectActionSubItemsSize)
            repeat(protectActionSubItemsSize) {
                protectActionSubItems.add(PrivacySubItem.createFromParcel(parcel))
            }
            return PrivacyItem(
                identifier = identifier!!,
                title = title!!,
                subTitle = subTitle!!,
                subItems = subItems,
                subItemsVisible = subItemsVisible,
                collectSubItemsList = collectSubItems,
                cannotSeeSubItemsList = cannotSeeSubItems,
                protectActionSubItemsList = protectActionSubItems
            )
        }

        override fun newArray(size: Int): Array<PrivacyItem?> {
            return arrayOfNulls(size)
        }
    }
}
