/*
 * Registers a Koin factory, so every injection receives a fresh analytics credential token message
 * that takes no arguments.
 */
package com.lanrilor.app

import com.lanrilor.net.AnalyticsCredentialTokenMessage
import org.koin.dsl.module

val analyticsCredentialTokenMessageDefinition = module {
    factory() { AnalyticsCredentialTokenMessage() }
}
