package com.lanrilor.app

import kotlinx.coroutines.z0
import org.koin.dsl.module

val coroutineJob = module {
    // One job shared app-wide; cancelling it affects everything that uses it as a parent.
    single { z0.b() }
}
