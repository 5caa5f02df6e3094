/*
 * Gives a context's ConfigFlags when it is a ConfigSource, else one shared empty set.
 */
@file:JvmName("WorkHourSettings")

package com.lanrilor.sdk.configuration

import android.content.Context

private val emptyFlags =  ConfigFlags()

fun Context.flagsFor(): ConfigFlags {
    return (this as? ConfigSource)?.getFlags() ?: emptyFlags
}
