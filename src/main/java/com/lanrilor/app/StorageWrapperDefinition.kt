/*
 * Registers one DefaultSDKKeyStore shared by all injections, constructed once around a dependency
 * resolved by type from Koin.
 */
package com.lanrilor.app

import com.lanrilor.storage.DefaultSDKKeyStore
import org.koin.dsl.module

val storageWrapper = module {
    single { DefaultSDKKeyStore(get()) }
}
