package com.lanrilor.core.security.cdd.model

/**
 * ServerResponseModel --> wrapper around the response data.
 * Data is the data model Object.
 */
data class ServerResponseModel(val data: Data)
