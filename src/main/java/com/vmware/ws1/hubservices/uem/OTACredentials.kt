/*
 * Supplies token credentials by sending a device OTA request and returning its token, or null when
 * there is no server URL or no parsed response.
 */
package com.vmware.ws1.hubservices.uem

import com.vmware.ws1.hubservices.model.Credentials

internal class OTACredentials(private val enrollmentInfo: EnrollmentInfo) : Credentials.TokenCredentials() {
    override fun getToken(): ByteArray? {
        if (enrollmentInfo.serverURL.isEmpty()) {
            return null
        }
        val requestMessage = OTARequestMessage(enrollmentInfo)
        requestMessage.send()
        return requestMessage.response?.token?.toByteArray()
    }
}
