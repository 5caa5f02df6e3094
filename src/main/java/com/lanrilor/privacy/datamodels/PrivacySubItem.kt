package com.lanrilor.privacy.datamodels

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Data class which represents a sub-item received from the API call for fetching web clip content
 * at runtime
 *
 * @property identifier is the string identifier for a privacy sub-item
 * @property title is the title for a privacy sub-item
 * @property subTitle is the subtitle for a privacy sub item
 */
@JsonClass(generateAdapter = true)
data class PrivacySubItem(
    @Json(name = "SubItemName")
    val identifier: String,
    @Json(name = "Label")
    val title: String,
    @Json(name = "Description")
    val subTitle: String?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * subTitle may be null; writeString records the null, and it is read back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(identifier)
            writeString(title)
            writeString(subTitle)
        }
    }

    companion object CREATOR : Parcelable.Creator<PrivacySubItem> {
        /**
         * Reads in write order. identifier and title must be non-null, or !! throws
         * NullPointerException.
         */
        override fun createFromParcel(parcel: Parcel): PrivacySubItem {
            return PrivacySubItem(
                identifier = parcel.readString()!!,
                title = parcel.readString()!!,
                subTitle = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<PrivacySubItem?> {
            return arrayOfNulls(size)
        }
    }
}
