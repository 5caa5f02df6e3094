/*
 * Gives Java callers a static lookup that recovers the ChameleonContext from any Android Context.
 */
@file:JvmName("ChameleonContextKt")

package com.vmware.chameleon

import android.content.Context

/**
 * Only the application context is checked, so non-Chameleon applications throw
 * IllegalArgumentException.
 */
fun asChameleonContext(context: Context): ChameleonContext = (context.applicationContext as? ChameleonContext) ?:
    throw IllegalArgumentException("context is not a Chameleon context")
