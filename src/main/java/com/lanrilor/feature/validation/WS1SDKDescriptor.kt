/*
 * Holds the targeting criteria from a payload. Each list is optional: a null list leaves that
 * attribute unchecked, and fields absent from the JSON stay null.
 */
package com.lanrilor.feature.validation

data class WS1SDKDescriptor(
    val packageName: List<String>? = null,
    val os: List<Int>? = null,
    val oem: List<String>? = null,
    val model: List<String>? = null,
    val arch: List<String>? = null,
    val country: List<String>? = null,
    val language: List<String>? = null,
    val consoleVersion: List<String>? = null,
    val consoleURL: List<String>? = null,
    val groupID: List<String>? = null,
    val sdkVersion: List<String>? = null
)
