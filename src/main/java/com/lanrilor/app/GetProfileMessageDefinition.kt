package com.lanrilor.app

import com.lanrilor.net.HMACHeader
import com.lanrilor.sdk.context.SDKContext
import com.lanrilor.sdkprofile.Profile
import com.lanrilor.sdkprofile.internals.GetProfileMessage
import org.koin.dsl.module

val getProfileMessageDefinition = module {
    // All three parameters must be passed at resolution time through parametersOf, in this order.
    factory { (hmacBuilder: HMACHeader.Builder, type: Profile.Type, component: Profile.Component) ->
        val sdkContext: SDKContext = get()
        // The server host and package name are read from the SDK context at the moment each
        // message is built.
        GetProfileMessage(sdkContext.preferences.getString("host", "").orEmpty(), hmacBuilder, sdkContext.context.packageName, type, component)
    }
}
