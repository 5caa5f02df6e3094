/*
 * Creates a new ReportDeviceInfoMessage per request from a caller-supplied url, payload and hmac,
 * plus the Android context registered with Koin.
 */
package com.lanrilor.app

import com.lanrilor.conditionalaccess.ReportDeviceInfoMessage
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val reportDeviceInfoMessageDefinition = module {
    // Parameters are positional, so callers must pass url, payload and hmac in that order.
    factory { (url: String, payload: String, hmac: ByteArray) -> ReportDeviceInfoMessage(url, payload, hmac, androidContext()) }
}
