/*
 * Gson shape of a version 1 app status reply. Its numeric appstatus is mapped through
 * AppStatus.getStatus.
 */
package com.lanrilor.net

import androidx.annotation.Keep

@Keep
data class AppStatusV1Response(
    val appstatus: Int,
    val devicestatus: List<DeviceStatus>,
    val authentication: Authentication,
    val isappassigned: Boolean
)
