/*
 * Describes a settings header that adds an actionable text, an optional text color and an all-caps
 * flag, and is rebuilt from a Parcel through CREATOR.
 */
package com.lanrilor.login.ui.settings.model

import android.os.Parcel
import android.os.Parcelable
import com.lanrilor.core.Layouts

class CustomHeaderWithActionableText : CustomHeader() {
    var text: CharSequence = ""
        private set
        get
    var textColor: Int? = null
        private set
        get
    var isAllCaps: Boolean = false
        private set
        get

    override fun getLayoutId(): Int = Layouts.headerWithActionableText

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, where Parcelable unmarshalling looks for it.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<CustomHeaderWithActionableText> {
            override fun createFromParcel(parcel: Parcel) = CustomHeaderWithActionableText().apply { readFromParcel(parcel) }
            override fun newArray(size: Int) = arrayOfNulls<CustomHeaderWithActionableText>(size)
        }
    }
}
