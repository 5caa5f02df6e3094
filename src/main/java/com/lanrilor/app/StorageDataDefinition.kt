/*
 * Supplies a new ScepEnrollmentStore per injection, built around one dependency resolved by type
 * from Koin.
 */
package com.lanrilor.app

import com.lanrilor.storage.ScepEnrollmentStore
import org.koin.dsl.module

val storageData = module {
    factory { ScepEnrollmentStore(get()) }
}
