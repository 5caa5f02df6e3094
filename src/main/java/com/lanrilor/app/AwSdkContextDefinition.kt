/*
 * Registers one shared SdkContextController, created on first resolution and reused throughout the
 * Koin container.
 */
package com.lanrilor.app

import com.lanrilor.sdk.context.awsdkcontext.SdkContextController
import org.koin.dsl.module

val awSdkContextDefinition = module {
    single { SdkContextController() }
}
