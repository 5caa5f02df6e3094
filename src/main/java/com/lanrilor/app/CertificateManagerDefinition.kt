/*
 * Provides one shared CertificateManager built from the SDKContext resolved from Koin, so
 * resolution fails if no SDKContext definition exists.
 */
package com.lanrilor.app

import com.lanrilor.sdk.certificate.CertificateManager
import com.lanrilor.sdk.context.SDKContext
import org.koin.dsl.module

val certificateManagerDefinition = module {
    single { CertificateManager(get<SDKContext>()) }
}
