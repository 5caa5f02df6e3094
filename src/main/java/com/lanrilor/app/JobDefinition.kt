/*
 * Provides one coroutine Job for the container, so every injector receives the same Job, and
 * cancelling it affects all coroutines started under it.
 */
package com.lanrilor.app

import kotlinx.coroutines.Job
import org.koin.dsl.module

val coroutineJob = module {
    single { Job() }
}
