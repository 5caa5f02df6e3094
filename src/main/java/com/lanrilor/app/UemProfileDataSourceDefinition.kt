/*
 * Binds ProfileDataSource to a new UEMProfileDataSource per injection, each created from the
 * SDKContext resolved from Koin.
 */
package com.lanrilor.app

import com.lanrilor.sdk.context.SDKContext
import com.lanrilor.sdkprofile.ProfileDataSource
import com.lanrilor.sdkprofile.internals.UEMProfileDataSource
import org.koin.dsl.module

val uemProfileDataSourceDefinition = module {
    factory<ProfileDataSource> { UEMProfileDataSource(get<SDKContext>())}
}
