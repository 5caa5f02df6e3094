/*
 * Privacy list entry that is parcelable and builds its own display model.
 */
package com.lanrilor.privacy.changeNotification

import android.content.Context
import android.os.Parcelable

interface MainItem : Parcelable {
    fun createViewModel(context: Context): PrivacyViewModel
}
