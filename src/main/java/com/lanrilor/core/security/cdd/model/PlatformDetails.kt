/*
 * Groups device, OS and application identity values as strings, including process, group and
 * environment.
 */
package com.lanrilor.core.security.cdd.model

data class PlatformDetails(
    val osName: String,
    val osVersion: String,
    val applicationId: String,
    val applicationVersion: String,
    val processId: String,
    val deviceManufacturer: String,
    val deviceModel: String,
    val groupId: String,
    val environment: String
)
