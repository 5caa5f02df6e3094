/*
 * Storage contract for one HubServiceToken: read, persist and clear it.
 */
package com.vmware.ws1.hubservices

import com.vmware.ws1.hubservices.model.HubServiceToken

interface TokenStore {
    fun getToken(): HubServiceToken?
    fun persistToken(token: HubServiceToken)
    fun clearToken()
}
