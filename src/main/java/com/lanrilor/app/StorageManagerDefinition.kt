/*
 * Supplies a fresh CertificateStore on every injection, each one built around a dependency
 * resolved by type from Koin.
 */
package com.lanrilor.app

import com.lanrilor.storage.CertificateStore
import org.koin.dsl.module

val storageManager = module {
    factory { CertificateStore(get()) }
}
