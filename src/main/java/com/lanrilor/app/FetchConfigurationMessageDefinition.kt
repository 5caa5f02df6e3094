/*
 * Builds a new FetchConfigurationMessage per request from three caller-supplied parameters plus
 * the Android context registered with Koin.
 */
package com.lanrilor.app

import com.lanrilor.conditionalaccess.FetchConfigurationMessage
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val fetchConfigurationMessageDefinition = module {
    // Parameters are positional, so callers must supply url, partnerType and hmac in that order.
    factory { (url: String, partnerType: String, hmac: ByteArray) ->  FetchConfigurationMessage(url, partnerType, hmac, androidContext()) }
}
