/*
 * Builds an HMAC header from the enrollment HMAC bytes, the package name as group id and the
 * device uuid, then sets it on the message.
 */
package com.vmware.ws1.hubservices.uem

import com.lanrilor.net.BaseMessage
import com.lanrilor.net.HMACHeader

internal fun BaseMessage.setHMAC(enrollmentInfo: EnrollmentInfo) {
    val hmacBuilder = HMACHeader.Builder()
    hmacBuilder.apply {
        setBody(enrollmentInfo.HMAC)
        setGroupId(enrollmentInfo.packageName)
        setDeviceUid(enrollmentInfo.uuid)
    }
    setHMACHeader(hmacBuilder.build())
}
