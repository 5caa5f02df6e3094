/*
 * Carries enrollment values for device requests; each read of HMAC calls the supplied function
 * again.
 */
package com.vmware.ws1.hubservices.uem

import com.vmware.ws1.hubservices.model.DeviceType

data class EnrollmentInfo(
    val serverURL: String,
    val groupID: String,
    val uuid: String,
    val deviceType: DeviceType,
    val packageName: String,
    val hmac: () -> ByteArray,
) {
    val HMAC: ByteArray get() = hmac()
}
