/*
 * Binds WorkHoursAccessProvider to a new WorkerProviderImpl per injection, wired to a
 * ProfileManager and the dispatcher qualified as bg_dispatcher.
 */
package com.lanrilor.app

import com.vmware.ws1.wha.WorkerProviderImpl
import com.vmware.ws1.wha.worker.WorkHoursAccessProvider
import org.koin.core.qualifier.named
import org.koin.dsl.module

val workHoursAccessProviderDefinition = module {
    factory<WorkHoursAccessProvider> {
        // The qualifier must match the name the dispatcher was registered under, or resolution
        // fails.
        WorkerProviderImpl(
            profileManager = get(),
            coroutineDispatcher = get(named("bg_dispatcher")))
    }
}
