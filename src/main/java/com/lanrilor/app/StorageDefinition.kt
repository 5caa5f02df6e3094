/*
 * Registers one CertificateMigrator for the container; it takes no dependencies and is reused by
 * every injection.
 */
package com.lanrilor.app

import com.lanrilor.storage.CertificateMigrator
import org.koin.dsl.module

val legacyStorage = module {
    single { CertificateMigrator() }
}
