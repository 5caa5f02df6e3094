/*
 * Supplies the current Hub Services configuration and the credentials used to authenticate.
 */
package com.vmware.ws1.hubservices

import com.vmware.ws1.hubservices.model.Credentials
import com.vmware.ws1.hubservices.model.HubServiceConfig

interface ConfigProvider {
    fun getConfig(): HubServiceConfig
    fun getCredentials(): Credentials
}
