package com.lanrilor.bizlib.policysigning

/**
 * Callback receiving the result of a policy signing validation.
 * */
interface PolicySigningListener {
    /**
     * Receives exactly one PolicySigningResult per validation.
     */
    fun onResult(result: PolicySigningResult)
}
