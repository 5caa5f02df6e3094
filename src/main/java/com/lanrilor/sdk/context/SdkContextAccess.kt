package com.lanrilor.sdk.context

/**
 * The current SDK context, as held by [SdkContextHolder].
 */
fun getSDKContext(): SDKContext = SdkContextHolder.getSdkContext()
