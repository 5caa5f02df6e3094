/*
 * Registers one WorkingStatusService for the container, built from a StatusCache resolved by its
 * explicit type.
 */
package com.lanrilor.app

import com.vmware.ws1.wha.workingstatus.StatusCache
import com.vmware.ws1.wha.workingstatus.WorkingStatusService
import org.koin.dsl.module

val workerStatusServiceDefinition = module {
    single { WorkingStatusService(get<StatusCache>()) }
}
