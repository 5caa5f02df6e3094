/*
 * Binds ProfileManager to a new ProfileService per injection, resolving three arguments by type
 * and the fourth by the bg_dispatcher qualifier.
 */
package com.lanrilor.app

import com.lanrilor.sdkprofile.ProfileManager
import com.lanrilor.sdkprofile.ProfileService
import org.koin.core.qualifier.named
import org.koin.dsl.module

val profileManagerDefinition = module {
    factory<ProfileManager> { ProfileService(get(), get(), get(), get(named("bg_dispatcher"))) }
}
