/*
 * Holds ten text overrides for titles and summaries on the privacy screens, filled from JSON
 * through Moshi and passed between components as a Parcelable. Each field starts as an empty
 * string. writeToParcel and the Parcel constructor move the ten strings in the same fixed order,
 * and the constructor turns any null it reads back into an empty string.
 */
package com.lanrilor.privacy

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

class AWPrivacyCustomizations() : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AWPrivacyCustomizations> {
            override fun createFromParcel(parcel: Parcel): AWPrivacyCustomizations {
                return AWPrivacyCustomizations(parcel)
            }

            override fun newArray(size: Int): Array<AWPrivacyCustomizations?> {
                return arrayOfNulls(size)
            }
        }
    }

    @field:Json(name = "privacySummary")
    var privacySummary: String = ""

    @field:Json(name = "dataCollectedSummary")
    var dataCollectedSummary: String = ""

    @field:Json(name = "permissionsSummary")
    var permissionsSummary: String = ""

    @field:Json(name = "mdmSummary")
    var mdmSummary: String = ""

    @field:Json(name = "dataCollectedTitle")
    var dataCollectedTitle: String = ""

    @field:Json(name = "permissionsTitle")
    var permissionsTitle: String = ""

    @field:Json(name = "mdmTitle")
    var mdmTitle: String = ""

    @field:Json(name = "yourCompanyPrivacyPolicyTitle")
    var yourCompanyPrivacyPolicyTitle: String = ""

    @field:Json(name = "dataSharingTextTitle")
    var dataSharingTextTitle: String = ""

    @field:Json(name = "dataSharingTextSummary")
    var dataSharingTextSummary: String = ""

    /**
     * A Parcel holds only values, so this order must match the Parcel constructor field for field,
     * or each string lands in the wrong property.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(privacySummary)
            writeString(dataCollectedSummary)
            writeString(permissionsSummary)
            writeString(mdmSummary)
            writeString(dataCollectedTitle)
            writeString(permissionsTitle)
            writeString(mdmTitle)
            writeString(yourCompanyPrivacyPolicyTitle)
            writeString(dataSharingTextTitle)
            writeString(dataSharingTextSummary)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The elvis fallback keeps every field non-null as declared, even if a null string was
     * written.
     */
    constructor(parcel: Parcel) : this() {
        with(parcel) {
            privacySummary = readString() ?: ""
            dataCollectedSummary = readString() ?: ""
            permissionsSummary = readString() ?: ""
            mdmSummary = readString() ?: ""
            dataCollectedTitle = readString() ?: ""
            permissionsTitle = readString() ?: ""
            mdmTitle = readString() ?: ""
            yourCompanyPrivacyPolicyTitle = readString() ?: ""
            dataSharingTextTitle = readString() ?: ""
            dataSharingTextSummary = readString() ?: ""
        }
    }
}
