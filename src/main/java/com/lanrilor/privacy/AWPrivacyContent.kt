/*
 * One entry in a privacy list, with an identifier, title, summary, numeric id and type code,
 * filled from JSON through Moshi and passed as a Parcelable. ContentCreator rebuilds entries from
 * a Parcel and also builds new ones through createContent, which AWPrivacyConfig uses for its
 * defaults. As a MainItem, an entry turns itself into a PrivacyViewModel.
 */
package com.lanrilor.privacy

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.lanrilor.privacy.changeNotification.MainItem
import com.lanrilor.privacy.changeNotification.PrivacyViewModel
import com.squareup.moshi.Json

class AWPrivacyContent() : Parcelable, MainItem {

    companion object {
        @JvmField
        val CREATOR = ContentCreator()
    }

    @field:Json(name= "identifier")
    var identifier: String = ""

    @field:Json(name ="title")
    var title: String = ""

    @field:Json(name ="summary")
    var summary: String = ""

    /**
     * Defaults to the diagnostics code 6 when neither JSON nor the caller gives a type.
     */
    @field:Json(name ="contentType")
    var contentType: Int = AWPrivacyConfig.typeDiagnostics

    @field:Json(name ="id")
    var contentId: Int = 0

    class ContentCreator : Parcelable.Creator<AWPrivacyContent> {
        override fun createFromParcel(parcel: Parcel) = AWPrivacyContent(parcel)

        override fun newArray(size: Int): Array<AWPrivacyContent?> = arrayOfNulls(size)

        /**
         * The title doubles as the identifier, so two entries with the same title share one
         * identifier.
         */
        fun createContent(title: String, summary: String, id: Int, contentType: Int): AWPrivacyContent {
            return AWPrivacyContent().apply {
                this.identifier = title
                this.title = title
                this.summary = summary
                this.contentId = id
                this.contentType = contentType
            }
        }
    }

    /**
     * Only title, summary and contentId reach the view model; identifier and contentType are left
     * out.
     */
    override fun createViewModel(context: Context) = PrivacyViewModel(title, summary, contentId)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(identifier)
            parcel.writeString(title)
            parcel.writeString(summary)
            parcel.writeInt(contentId)
            parcel.writeInt(contentType)
    }

    override fun describeContents() = 0

    /**
     * Reads in the order writeToParcel writes. A null string becomes empty, so the non-null fields
     * stay non-null.
     */
    constructor(parcel: Parcel) : this() {
            identifier = parcel.readString() ?: ""
            title = parcel.readString() ?: ""
            summary = parcel.readString() ?: ""
            contentId = parcel.readInt()
            contentType = parcel.readInt()
    }

}
