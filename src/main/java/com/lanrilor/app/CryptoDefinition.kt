/*
 * Supplies the result of SDKAndroidKeystore.obtain on every injection, passing it a dependency
 * resolved from Koin by its inferred type.
 */
package com.lanrilor.app

import com.lanrilor.crypto.SDKAndroidKeystore
import org.koin.dsl.module

val cryptoDefinition = module {
    factory {
        SDKAndroidKeystore.obtain(get())
    }
}
