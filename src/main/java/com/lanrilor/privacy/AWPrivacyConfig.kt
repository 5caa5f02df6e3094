/*
 * Holds the privacy screen settings, filled from JSON through the Moshi field names and passed
 * between Android components as a Parcelable. The companion exposes the content type codes and
 * builds a default list of four content items from string and drawable resources.
 * computeContentHash folds both links and every item summary into one SHA-256 hex digest, so two
 * configs can be compared by content. writeToParcel and the Parcel constructor must handle the
 * fields in the same order, because a Parcel stores only values and no field names.
 */
package com.lanrilor.privacy

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.lanrilor.privacy.datamodels.AWPrivacyDataModel
import com.squareup.moshi.Json
import java.security.MessageDigest
import java.util.Locale

/**
 * Every property has a default, so an instance made with no arguments is complete before JSON or a
 * Parcel fills it in.
 */
class AWPrivacyConfig(): Parcelable {

    companion object {
        /**
         * The type codes are fixed values that are not consecutive (0, 1, 3, 4, 6), and they are
         * visible outside only through the getters below.
         */
        private val TYPE_NONE = 0

        private val TYPE_SHARING = 1

        private val TYPE_DEVICE = 3

        private val TYPE_APP = 4

        private val TYPE_DIAGNOSTICS = 6

        @JvmField
        val CREATOR =  object : Parcelable.Creator<AWPrivacyConfig> {
            override fun createFromParcel(parcel: Parcel) = AWPrivacyConfig(parcel)

            override fun newArray(size: Int): Array<AWPrivacyConfig?> = arrayOfNulls(size)
        }

        val typeNone
            get() = TYPE_NONE

        val typeSharing
            get() = TYPE_SHARING

        val typeDevice
            get() = TYPE_DEVICE

        val typeApp
            get() = TYPE_APP

        val typeDiagnostics
            get() = TYPE_DIAGNOSTICS


        @JvmStatic
        fun buildDefaultItems(context: Context): ArrayList<AWPrivacyContent> {
            val resources = arrayListOf<AWPrivacyContent>()
            // Inside with, createContent can be called directly. It also copies the localized
            // title into identifier, so the identifiers follow the device language.
            with(AWPrivacyContent.CREATOR) {
                resources.add(createContent(
                        context.getString(R.string.gdpr_diagnostics),
                        context.getString(R.string.gdpr_diagnostics_txt),
                        R.drawable.aw_ic_diagnostics,
                        AWPrivacyConfig.typeApp))
                resources.add(createContent(
                        context.getString(R.string.gdpr_app_information),
                        context.getString(R.string.gdpr_app_information_txt),
                        R.drawable.aw_ic_app_information,
                        AWPrivacyConfig.typeDevice))
                resources.add(createContent(
                        context.getString(R.string.gdpr_user_information),
                        context.getString(R.string.gdpr_user_information_txt),
                        R.drawable.aw_ic_data_share,
                        AWPrivacyConfig.typeSharing))
                resources.add(createContent(
                        context.getString(R.string.gdpr_device_hardware),
                        context.getString(R.string.gdpr_device_hardware_txt),
                        R.drawable.aw_ic_device,
                        AWPrivacyConfig.typeNone))
            }
            return resources
        }
    }

    @field:Json(name = "awPrivacyDataModel")
    var dataModel: AWPrivacyDataModel = AWPrivacyDataModel()

    @field:Json(name = "dataSharingShow")
    var isDataSharingShow: Boolean = true

    @field:Json(name = "enterprisePolicyShow")
    var isEnterprisePolicyShow: Boolean = true

    /**
     * Defaults to -1 when nothing is given. The value travels through the Parcel as a plain int.
     */
    @field:Json(name = "preferredScreenOrientation")
    var preferredScreenOrientation = -1

    @field:Json(name = "applicationName")
    var applicationName: String? = null

    @field:Json(name = "privacyRejectShow")
    var isPrivacyRejectShow: Boolean = false

    @field:Json(name = "aboutPrivacyTitle")
    var aboutPrivacyTitle: String? = null

    @field:Json(name = "aboutPrivacyDescription")
    var aboutPrivacyDescription: String? = null

    @field:Json(name = "dataSharingTitle")
    var dataSharingTitle: String? = null

    @field:Json(name ="dataSharingDescription")
    var dataSharingDescription: String? = null

    @field:Json(name="deviceManagementLink")
    var deviceManagementLink: String? = null

    @field:Json(name="deviceManagementTitle")
    var deviceManagementTitle: String? = null

    @field:Json(name="deviceManagementDescription")
    var deviceManagementDescription: String? = null

    @field:Json(name="appPermissionTitle")
    var appPermissionTitle: String? = null

    @field:Json(name="appPermissionDescription")
    var appPermissionDescription: String? = null

    /**
     * A null list and an empty list stay different: writeTypedList records null, and
     * createTypedArrayList gives back null for it.
     */
    @field:Json(name="appPermissionItems")
    var appPermissionItems: ArrayList<AWPrivacyContent>? = null

    @field:Json(name="dataCollectionDescription")
    var dataCollectionDescription: String? = null

    @field:Json(name="dataCollectionItems")
    var dataCollectionItems: ArrayList<AWPrivacyContent>? = null

    @field:Json(name="dataCollectionTitle")
    var dataCollectionTitle: String? = null

    @field:Json(name="dataSharingNavigation")
    var dataSharingNavigation: String? = null

    @field:Json(name="enterprisePolicyLink")
    var enterprisePolicyLink: String? = null

    @field:Json(name="enterprisePolicyTitle")
    var enterprisePolicyTitle: String? = null

    @field:Json(name="enterprisePolicyDescription")
    var enterprisePolicyDescription: String? = null

    @field:Json(name="ignoreConfigurationChanges")
    var isIgnoreConfigurationChanges: Boolean = false

    @field:Json(name="theme")
    var theme: AWPrivacyTheme? = null

    init {
        // Reads the default locale's language; the result is not used
        Locale.getDefault().language
    }

    /**
     * Returns the digest as uppercase hex with two characters per byte, so a SHA-256 result is
     * always 64 characters.
     */
    private fun sha256Hex(input: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val bytes = digest.digest(input.toByteArray(Charsets.UTF_8))
        val hexChars = CharArray(bytes.size * 2)
        val alphabet = "0123456789ABCDEF"
        var idx = 0
        for (b in bytes) {
            // Masking with 0xFF maps a negative byte into 0..255. For example, byte -85 becomes
            // 171, whose high nibble 10 gives 'A' and low nibble 11 gives 'B'.
            val value = b.toInt() and 0xFF
            hexChars[idx++] = alphabet[value ushr 4]
            hexChars[idx++] = alphabet[value and 0x0F]
        }
        return String(hexChars)
    }

    /**
     * Appends the device management link, then the enterprise policy link, then each permission
     * summary, then each data collection summary, with no separators. A null link or list adds
     * nothing.
     */
    fun computeContentHash(): String {
        val builder = StringBuilder()
        builder.append(deviceManagementLink ?: "")
        builder.append(enterprisePolicyLink ?: "")
        appPermissionItems?.forEach { builder.append(it.summary) }
        dataCollectionItems?.forEach { builder.append(it.summary) }
        // Lowercasing before hashing means letter case does not change the result. The case
        // mapping follows the device's default locale.
        return sha256Hex(builder.toString().lowercase(Locale.getDefault()))
    }


    /**
     * This field order is the Parcel format, so any field added or moved here must be changed the
     * same way in the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeParcelable(dataModel, flags)
            writeString(applicationName)
            writeBoolean(isPrivacyRejectShow)
            writeString(aboutPrivacyTitle)
            writeString(aboutPrivacyDescription)
            writeBoolean(isDataSharingShow)
            writeString(dataSharingTitle)
            writeString(dataSharingDescription)
            writeString(deviceManagementLink)
            writeString(deviceManagementTitle)
            writeString(deviceManagementDescription)
            writeString(appPermissionTitle)
            writeString(appPermissionDescription)
            writeTypedList(appPermissionItems)
            writeString(dataCollectionDescription)
            writeTypedList(dataCollectionItems)
            writeString(dataCollectionTitle)
            writeString(dataSharingNavigation)
            writeString(enterprisePolicyLink)
            writeBoolean(isEnterprisePolicyShow)
            writeString(enterprisePolicyTitle)
            writeString(enterprisePolicyDescription)
            writeInt(preferredScreenOrientation)
            writeBoolean(isIgnoreConfigurationChanges)
            writeParcelable(theme, flags)
        }
    }

    override fun describeContents() = 0

    /**
     * Reads the fields in exactly the order writeToParcel wrote them, and the class loaders let
     * the nested Parcelables be found. A null data model falls back to a new empty one.
     */
    constructor(parcel: Parcel) : this() {
        with(parcel) {
            dataModel = readParcelable(AWPrivacyDataModel::class.java.classLoader) ?: AWPrivacyDataModel()
            applicationName = readString()
            isPrivacyRejectShow = readBoolean() ?: false
            aboutPrivacyTitle = readString()
            aboutPrivacyDescription = readString()
            isDataSharingShow = readBoolean() ?: true
            dataSharingTitle = readString()
            dataSharingDescription = readString()
            deviceManagementLink = readString()
            deviceManagementTitle = readString()
            deviceManagementDescription = readString()
            appPermissionTitle = readString()
            appPermissionDescription = readString()
            appPermissionItems = createTypedArrayList(AWPrivacyContent.CREATOR)
            dataCollectionDescription = readString()
            dataCollectionItems = createTypedArrayList(AWPrivacyContent.CREATOR)
            dataCollectionTitle = readString()
            dataSharingNavigation = readString()
            enterprisePolicyLink = readString()
            isEnterprisePolicyShow = readBoolean() ?: false
            enterprisePolicyTitle = readString()
            enterprisePolicyDescription = readString()
            preferredScreenOrientation = readInt()
            isIgnoreConfigurationChanges = readBoolean() ?: false
            theme = readParcelable(AWPrivacyTheme::class.java.classLoader)
        }
    }
}
