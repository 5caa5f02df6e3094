package com.lanrilor.sdk.certificate

import org.json.JSONObject

/**
 * The outcome of the Certificate fetch, returns the SUCCESS, FAILURE or PENDING.
 */
class CertificateFetchResult {
    enum class Status {
        SUCCESS, FAILURE, PENDING
    }

    val status: Status
    val certificate: CertificateSource?
    val attempts: Int

    /**
     * The JSON object and retry data are accepted but not stored.
     */
    constructor(status: Status, jsonObject: JSONObject? = null, attempts: Int, pendingRetryDataModel: PendingRetryDataModel? = null, certificate: CertificateSource? = null) {
        this.status = status
        this.certificate = certificate
        this.attempts = attempts
    }

}
