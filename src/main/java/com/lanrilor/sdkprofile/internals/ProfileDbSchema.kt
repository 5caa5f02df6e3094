/*
 * Column positions that readProfile reads by; queryProfiles uses the key order as its projection.
 */
package com.lanrilor.sdkprofile.internals

/**
 * Table Schema for Profile storage
 */
object ProfileDbSchema {
    val columnIndexes = mapOf(
        "name" to 0,
        "uuid" to 1,
        "unique_key" to 2,
        "version" to 3,
        "type" to 4,
        "component" to 5,
        "payloads" to 6
    )
}
