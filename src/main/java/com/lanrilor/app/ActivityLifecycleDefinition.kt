/*
 * Registers a Koin factory that builds a new lifecycle delegate for each UI change callback the
 * caller supplies.
 */
package com.lanrilor.app

import com.vmware.ws1.wha.ActivityLifecycleDelegate
import org.koin.dsl.module

val activityLifecycleDefinition = module {
    // The callback has to be passed as a parameter when resolving, for example with
    // parametersOf(callback).
    factory { (callback: ActivityLifecycleDelegate.UIChangeCallback) ->
        ActivityLifecycleDelegate(
            uiChangeCallback = callback
        )
    }
}
