package com.vmware.ws1.wha

import android.content.Context

import com.vmware.ws1.wha.storage.CachePolicy
import com.vmware.ws1.wha.storage.ConfigStorage
import com.vmware.ws1.wha.ui.AndroidBlockUI
import com.vmware.ws1.wha.ui.UIProvider
import com.vmware.ws1.wha.worker.WorkHoursAccessProvider

/**
 * Work hours access controlled for all Android framework workflows
 */
class AndroidWorkHoursAccessController(
    context: Context,
    workHoursAccessProvider: WorkHoursAccessProvider,
    uiProvider: UIProvider,
    applicationAccessStatusListener: ApplicationAccessStatusListener,
    configStorage: ConfigStorage
) {

    /**
     * All workflow logic is delegated; this class only adds the Android block UI.
     */
    private val controller = WorkHoursAccessController(
        workHoursAccessProvider,
        uiProvider,
        applicationAccessStatusListener,
        configStorage
    )

    init {
        // Replaces the file-level blocker shared by every instance, so the most recently
        // constructed controller wins.
        blocker = AndroidBlockUI(context)
    }


    /**
     * Check Work Hours Access workflow
     *
     * @param cachePolicy: CachePolicy associated with workflow. Default is [CachePolicy.ACTIVE]
     */
    fun checkWorkHoursAccess(cachePolicy: CachePolicy = CachePolicy.ACTIVE) {
        // Defaults to ACTIVE when the caller passes no policy.
        controller.checkPolicyCriteria(cachePolicy)
    }

    /**
     * Refreshes the Work Hours Access settings
     */
    fun refreshWorkHourAccessProfile() {
        controller.refreshSettings()
    }
}
