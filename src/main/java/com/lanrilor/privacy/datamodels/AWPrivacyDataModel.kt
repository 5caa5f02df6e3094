/*
 * Holds privacy screen settings that Moshi maps from JSON by the @Json names, and that Android
 * passes between components as a Parcelable. A Parcel carries no field names, so writeToParcel and
 * the Parcel constructor must handle the fields in exactly the same order. The CREATOR companion
 * sends createFromParcel to that constructor. Every field is private and has a default, so an
 * instance from the no-arg constructor starts out usable.
 */
package com.lanrilor.privacy.datamodels

import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
import android.os.Parcel
import android.os.Parcelable
import com.lanrilor.privacy.AWPrivacyContent
import com.lanrilor.privacy.AWPrivacyCustomizations
import com.lanrilor.privacy.readBooleanCustom
import com.lanrilor.privacy.writeBooleanCustom
import com.squareup.moshi.Json

class AWPrivacyDataModel() : Parcelable {

    @Json(name = "mdmText")
    private var mdmText: String = ""

    @Json(name = "mdmUrl")
    private var mdmUrl: String = ""

    @Json(name = "appdata")
    private var appData: ArrayList<AWPrivacyContent> = ArrayList()

    @Json(name = "apppermissions")
    private var appPermissions: ArrayList<AWPrivacyContent> = ArrayList()

    @Json(name = "custPrivacyText")
    private var custPrivacyText: String = ""

    @Json(name = "custPrivacyUrl")
    private var custPrivacyUrl: String = ""

    @Json(name = "allowFeatureAnalytics")
    private var allowFeatureAnalytics: Boolean = true

    @Json(name = "appSettingsRootPath")
    private var appSettingsRootPath: String = ""

    @Json(name = "appName")
    private var appName: String = ""

    @Json(name = "screenOrientation")
    private var screenOrientation: Int = SCREEN_ORIENTATION_UNSPECIFIED

    @Json(name = "allowCancel")
    private var allowCancel: Boolean = false

    @Json(name = "hideCustomerPrivacyPolicy")
    private var hideCustomerPrivacyPolicy: Boolean = false

    @Json(name = "ignoreConfigChanges")
    private var ignoreConfigChanges: Boolean = false

    @Json(name = "previewPrivacy")
    private var previewPrivacy: Boolean = false

    @Json(name = "awPrivacyCustomizations")
    private var awPrivacyCustomizations: AWPrivacyCustomizations? = null

    /**
     * The write order differs from the declaration order: allowCancel follows
     * allowFeatureAnalytics, and the two strings come after all five booleans. Any change here
     * must be matched line for line in the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(mdmText)
            writeString(mdmUrl)
            writeTypedList(appData)
            writeTypedList(appPermissions)
            writeString(custPrivacyText)
            writeString(custPrivacyUrl)
            writeBooleanCustom(allowFeatureAnalytics)
            writeBooleanCustom(allowCancel)
            writeBooleanCustom(hideCustomerPrivacyPolicy)
            writeBooleanCustom(ignoreConfigChanges)
            writeBooleanCustom(previewPrivacy)
            writeString(appSettingsRootPath)
            writeString(appName)
            writeInt(screenOrientation)
            writeParcelable(awPrivacyCustomizations, flags)
        }
    }

    /**
     * Zero means the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Calling this() first runs every field initializer, so the lists already exist before
     * readTypedList fills them.
     */
    constructor(parcel: Parcel) : this() {
        mdmText = parcel.readString() ?: ""
        mdmUrl = parcel.readString() ?: ""
        // readTypedList adds entries into the existing empty appData list instead of replacing it.
        parcel.readTypedList(appData, AWPrivacyContent.CREATOR)
        parcel.readTypedList(appPermissions, AWPrivacyContent.CREATOR)
        custPrivacyText = parcel.readString() ?: ""
        custPrivacyUrl = parcel.readString() ?: ""
        // The Elvis fallbacks repeat the field defaults, so a null read leaves each flag as a
        // fresh instance would have it.
        allowFeatureAnalytics = parcel.readBooleanCustom() ?: true
        allowCancel = parcel.readBooleanCustom() ?: false
        hideCustomerPrivacyPolicy = parcel.readBooleanCustom() ?: false
        ignoreConfigChanges = parcel.readBooleanCustom() ?: false
        previewPrivacy = parcel.readBooleanCustom() ?: false
        appSettingsRootPath = parcel.readString() ?: ""
        appName = parcel.readString() ?: ""
        screenOrientation = parcel.readInt()
        // This yields null when no customizations were written.
        awPrivacyCustomizations =
            parcel.readParcelable(AWPrivacyCustomizations.CREATOR::class.java.classLoader)
    }

    companion object CREATOR : Parcelable.Creator<AWPrivacyDataModel> {
        override fun createFromParcel(parcel: Parcel): AWPrivacyDataModel {
            return AWPrivacyDataModel(parcel)
        }

        override fun newArray(size: Int): Array<AWPrivacyDataModel?> {
            return arrayOfNulls(size)
        }
    }

}
