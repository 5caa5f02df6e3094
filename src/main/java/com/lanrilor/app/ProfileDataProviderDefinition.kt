/*
 * Binds ProfileDataProvider to secured database storage that receives a lambda, so the database is
 * fetched only when the storage invokes that lambda.
 */
package com.lanrilor.app

import android.content.Context
import com.lanrilor.sdkprofile.internals.SecuredDBProfileStorage
import com.lanrilor.sdkprofile.ProfileDataProvider
import com.lanrilor.storage.databases.DatabaseFactory
import org.koin.dsl.module

val profileDataProviderDefinition = module {
    // get<Context>() runs inside the lambda, so it resolves against the captured Koin scope at
    // call time rather than at injection.
    factory<ProfileDataProvider> {
        // 1 selects the secure database
        SecuredDBProfileStorage({ DatabaseFactory.getInstance().getDatabase(get<Context>(), 1) })
    }
}
