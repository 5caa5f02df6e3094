/*
 * Response model read through Gson, where the access status may be null. SerializedName maps the
 * JSON keys authentication and isemmmanagementrequired onto auth and isemmrequired.
 */
package com.lanrilor.net

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AppStatusV2Response(
    val appaccessstatus: AppStatus?,
    val devicestatus: List<DeviceStatus>,
    @SerializedName("authentication")
    val auth: Authentication,
    @SerializedName("isemmmanagementrequired")
    val isemmrequired: Boolean = false
)
