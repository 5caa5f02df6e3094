/*
 * Holds a server rules reply whose payload may be null, beside an Int error code.
 */
package com.lanrilor.core.security.cdd.model

data class RulesFromServer(
    val rulesPayload: String?,
    val version: Int,
    val createdAt: Long,
    val modifiedAt: Long,
    val errorCode: Int
)
