/*
 * Builds hub service configuration and credentials from SDK data obtained through Koin and the SDK
 * context. Each call rebuilds the enrollment and environment values, so changes in those stores
 * show up on the next call. The config is marked enabled only when a hub server URL is stored.
 */
package com.vmware.ws1.hubservices.uem

import com.lanrilor.core.LanriLorDevice
import com.lanrilor.sdk.context.SDKContext
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel
import com.vmware.ws1.hubservices.ConfigProvider
import com.vmware.ws1.hubservices.model.ClientInfo
import com.vmware.ws1.hubservices.model.Credentials
import com.vmware.ws1.hubservices.model.DeviceType
import com.vmware.ws1.hubservices.model.EnvironmentInfo
import com.vmware.ws1.hubservices.model.HubServiceConfig
import org.koin.java.KoinJavaComponent

class UEMConfigProvider(private val sdkContext: SDKContext) : ConfigProvider {
    /**
     * Resolved from Koin once, when the provider is constructed; its values are read fresh on each
     * call.
     */
    private var sdkDataInfo: SDKDataModel = KoinJavaComponent.get(SDKDataModel::class.java)

    private fun getClientInfo(): ClientInfo {
        val enrollmentInfo = getEnrollmentInfo()
        return ClientInfo(
            enrollmentInfo.uuid,
            enrollmentInfo.deviceType,
            enrollmentInfo.packageName
        )
    }

    /**
     * The HMAC token is passed as a lambda, so it is read from the data model when HMAC is used,
     * not when this info is built.
     */
    private fun getEnrollmentInfo(): EnrollmentInfo =
        EnrollmentInfo(
            sdkDataInfo.serverUrl,
            sdkDataInfo.getGroupId().orEmpty(),
            LanriLorDevice.getAwDeviceUid(sdkContext.context),
            DeviceType.ANDROID,
            sdkContext.context.packageName,
        ) { sdkDataInfo.applicationHmacToken }

    /** The hub server the identity-provider settings step stored. */
    private fun getEnvironmentInfo(): EnvironmentInfo =
        EnvironmentInfo(sdkContext.sharedPreferences.getString("greenBoxServerUrl", "")!!)

    override fun getConfig(): HubServiceConfig {
        val environmentInfo = getEnvironmentInfo()
        return HubServiceConfig(
            environmentInfo.serverUrl.isNotEmpty(),
            environmentInfo,
            getClientInfo()
        )
    }

    override fun getCredentials(): Credentials {
        return OTACredentials( getEnrollmentInfo())
    }
}
