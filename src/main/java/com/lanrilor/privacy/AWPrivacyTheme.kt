/*
 * Optional colors for the navigation bar background, the navigation bar title and the buttons.
 * Each is an Int, or null when not set, and the class is filled from JSON through Moshi and passed
 * as a Parcelable. In the Parcel, each color is a presence flag followed by the value when the
 * flag is 1, and CREATOR reads the same pairs back in the same order. equals and hashCode compare
 * all three colors.
 */
package com.lanrilor.privacy

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class AWPrivacyTheme constructor(
        @field:Json(name = "navigationBarBackgroundColor")
        var navigationBarBackgroundColor: Int? = null,

        @field:Json(name = "navigationBarTitleColor")
        var navigationBarTitleColor: Int? = null,

        @field:Json(name = "buttonBackgroundColor")
        var buttonBackgroundColor: Int? = null) : Parcelable {

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<AWPrivacyTheme> {
                override fun createFromParcel(parcel: Parcel): AWPrivacyTheme {
                    // Arguments are evaluated left to right, so each flag is read just before its
                    // own value. A flag of 0 leaves that color null and reads nothing more for it.
                    return AWPrivacyTheme(
                            if (parcel.readInt() == 0) null else parcel.readInt(), // navigationBarBackgroundColor
                            if (parcel.readInt() == 0) null else parcel.readInt(), // navigationBarTitleColor
                            if (parcel.readInt() == 0) null else parcel.readInt(), // buttonBackgroundColor
                    )
                }

                override fun newArray(size: Int): Array<AWPrivacyTheme?> {
                    return arrayOfNulls(size)
                }
            }
        }

        override fun describeContents() = 0

        /**
         * Two themes are equal only when all three colors match, where null equals only null.
         */
        override fun equals(other: Any?): Boolean {
                if (this === other) return true

                if (other is AWPrivacyTheme) {
                        return navigationBarBackgroundColor == other.navigationBarBackgroundColor
                                    && navigationBarTitleColor == other.navigationBarTitleColor
                                    && buttonBackgroundColor == other.buttonBackgroundColor
                }

                return false
        }

        /**
         * Uses the 31 multiplier with 0 for null. For colors 5, null and 7 it gives 5, then
         * 31*5+0=155, then 31*155+7=4812.
         */
        override fun hashCode(): Int {
                var result = navigationBarBackgroundColor?.hashCode() ?: 0
                result = 31 * result + (navigationBarTitleColor?.hashCode() ?: 0)
                result = 31 * result + (buttonBackgroundColor?.hashCode() ?: 0)

                return result
        }

        /**
         * For colors 5, null and 7 this writes 1,5 then 0 then 1,7. The lone 0 marks a null color,
         * and CREATOR reads the pairs back in this order.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
                navigationBarBackgroundColor?.let {
                        parcel.writeInt(1)
                        parcel.writeInt(it)
                } ?: parcel.writeInt(0)
                navigationBarTitleColor?.let {
                        parcel.writeInt(1)
                        parcel.writeInt(it)
                } ?: parcel.writeInt(0)
                buttonBackgroundColor?.let {
                        parcel.writeInt(1)
                        parcel.writeInt(it)
                } ?: parcel.writeInt(0)
        }

}
