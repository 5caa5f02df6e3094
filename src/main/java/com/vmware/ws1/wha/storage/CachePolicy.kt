package com.vmware.ws1.wha.storage

/**
 * Cache policy represents Fetching data from cache or process remote data (remote results)
 */
enum class CachePolicy {
    /**
     * Use cached data while it is still valid.
     */
    ACTIVE,

    /**
     * Ignore cached data and fetch fresh data.
     */
    IGNORE
}
