/*
 * Holds the privacy detail rows for one section and rebuilds them from the stored privacy
 * response. A caller first sets the section through getItemType. refreshItems then picks the
 * matching list from the response and maps each PrivacyItem to a view model in items, which
 * observers read through getItems. subscribeToDmWebClipFetch waits on the main dispatcher for a
 * network listener to report a Boolean, and it refreshes only when that value is true.
 */
package com.lanrilor.privacy.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lanrilor.privacy.PrivacyManager
import com.lanrilor.privacy.changeNotification.PrivacyViewModel
import com.lanrilor.privacy.datamodels.PrivacyItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.suspendCoroutine

class PrivacyDetailsViewModel(application: Application) : AndroidViewModel(application) {
    private val items : MutableLiveData<List<PrivacyViewModel>> = MutableLiveData()
    private val itemType : MutableLiveData<AWPrivacyData.DeviceManagementItemType> = MutableLiveData()

    init {
        // Seeding an empty list means observers of getItems see an empty list rather than null
        // before the first refresh.
        items.value = emptyList()
    }

    private fun toNotifications (data : List<PrivacyItem>) : List<PrivacyViewModel> {
        return data.map {
            it.createViewModel(getApplication())
        }
    }

    fun refreshItems () {
        // The accepted response is preferred, and the latest response is used only when no
        // accepted one exists; when both are null, items is left unchanged.
        val servicesResponse = PrivacyManager.privacySettings.loadAcceptedResponse() ?: PrivacyManager.privacySettings.loadLatestResponse()
        servicesResponse?.let {
            // This writes through value, so it runs on the main thread. An unset type, and every
            // type other than the two named ones, shows howWeCanProtectYou.
            itemType.value?.let { type ->
                when (type) {
                    AWPrivacyData.DeviceManagementItemType.WhatWeCollect -> {
                        items.value = toNotifications(it.whatWeCollect)
                    }
                    AWPrivacyData.DeviceManagementItemType.WhatWeCannotSee -> {
                        items.value = toNotifications(it.whatWeCannotSee)
                    }
                    else -> {
                        items.value = toNotifications(it.howWeCanProtectYou)
                    }
                }
            } ?: kotlin.run {
                items.value = toNotifications(it.howWeCanProtectYou)
            }
        }
    }

    fun resetDetails() {
        items.value = emptyList()
    }

    fun getItems(): LiveData<List<PrivacyViewModel>> {
        return items
    }

    fun getItemType() = itemType

    suspend fun hasWebClipFetchEnabled (): Boolean {
        // The suspension ends only when the callback resumes the continuation it holds, and the
        // Boolean passed to it becomes the result.
        return suspendCoroutine { continuation ->
            val callback = ContinuationCallback(continuation)
            PrivacyManager.syncClient?.let { syncClient ->
                PrivacyManager.networkService?.addListener(callback, syncClient)
            }
        }
    }

    fun subscribeToDmWebClipFetch () {
        CoroutineScope(Dispatchers.Main).launch {
            val hasWebclip = hasWebClipFetchEnabled()
            if (hasWebclip) {
                refreshItems()
            }
        }
    }
}
