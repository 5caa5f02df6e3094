/*
 * Carries a rules payload with its version, both as strings.
 */
package com.lanrilor.core.security.cdd.model

data class Rules(
    val payload: String,
    val payloadVersion: String
)
