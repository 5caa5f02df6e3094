/*
 * Registers one DistrustHandler exposed only as PinningListener, so consumers must request the
 * interface type to receive it.
 */
package com.lanrilor.app

import com.lanrilor.certpinning.DistrustHandler
import com.lanrilor.certpinning.PinningListener
import org.koin.dsl.module

val sslPinningManagerDefinition = module {
    single<PinningListener> {
        // All six collaborators resolve by their constructor parameter types, and a missing
        // definition for any of them makes resolution fail.
        DistrustHandler(
            reachability = get(),
            pinningContext = get(),
            state = get(),
            reporter = get(),
            trustService = get(),
            taskQueue = get()
        )
    }
}
