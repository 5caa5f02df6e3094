/*
 * Binds the ConfigStorage interface to a new ConfigStorageImpl per injection, so callers that ask
 * for the interface type receive this implementation.
 */
package com.lanrilor.app

import com.vmware.ws1.wha.ConfigStorageImpl
import com.vmware.ws1.wha.storage.ConfigStorage
import org.koin.dsl.module

val configStorageDefinition = module {
    factory<ConfigStorage> {
        ConfigStorageImpl()
    }
}
