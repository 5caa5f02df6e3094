/*
 * Registers one SynchronizedFlag for the container, so every component that injects it shares the
 * same flag instance.
 */
package com.lanrilor.app

import com.lanrilor.sdk.SynchronizedFlag
import org.koin.dsl.module

val coreSdkModule = module {
    single { SynchronizedFlag() }
}
