/*
 * Holds one provider: the first one set is always kept, and a later one replaces it only with a
 * lower priority number. Calling getProvider before any set throws.
 */
package com.lanrilor.log

object LogInfoProviderHolder {
    private lateinit var provider: LogInfoProvider

    fun getProvider(): LogInfoProvider {
        return provider
    }

    fun setProvider(provider: LogInfoProvider) {
        if (!::provider.isInitialized)
            this.provider = provider
        else if (this.provider.priority > provider.priority)
            this.provider = provider
    }
}
