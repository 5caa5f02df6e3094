package com.lanrilor.core

import com.lanrilor.storage.databases.UnSecureDB
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition of the unencrypted Room database, the one instance per process.
 */
internal object UnSecureDbFactory : (Scope, DefinitionParameters) -> UnSecureDB {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): UnSecureDB {
        // Needs androidContext set when Koin starts; otherwise this lookup throws.
        return UnSecureDB.getOrCreate(scope.androidContext())
    }
}
