/*
 * Registers a single PinningTrustService whose context and state dependencies are both resolved by
 * type from the same Koin container.
 */
package com.lanrilor.app

import com.lanrilor.certpinning.service.PinningTrustService
import org.koin.dsl.module

val certPinningServiceDefinition2 = module {
    single {
        // Named arguments tie each get() to its parameter, and each one resolves by that
        // parameter's declared type.
        PinningTrustService(
            context = get(),
            state = get()
        )
    }
}
