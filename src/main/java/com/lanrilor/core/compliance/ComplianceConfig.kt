/*
 * Immutable settings built through the nested Builder: feature flags, an optional work scheduler,
 * an optional reporter and optional encrypted storage. Each Builder setter stores one value and
 * returns the same builder for chaining, and build() passes everything to the private constructor.
 */
package com.lanrilor.core.compliance

class ComplianceConfig private constructor(
    retryCount: Int,
    private val features: Map<String, Boolean>,
    val scheduler: ComplianceWorkScheduler?,
    val reporter: ComplianceReporter?,
    private val storage: EncryptedStorage?
) {
    /**
     * The scheduler delegate; policies load only when one is set.
     */
    val delegate: ComplianceWorkScheduler?
        get() = scheduler

    /**
     * The storage given to the builder, else the one the reporter works on.
     */
    fun createStorage(): EncryptedStorage? = storage ?: reporter?.getCryptor()

    /**
     * Features never set through the builder read as disabled, so an unknown name gives false.
     */
    fun isFeatureEnabled(feature: String): Boolean {
        return features[feature] ?: false
    }

    /**
     * Starts with no features and no delegates; a config built without scheduler(...) has a null
     * delegate.
     */
    class Builder {
        private var retryCount: Int = 4
        private val features = mutableMapOf<String, Boolean>()
        private var reporterDelegate: ComplianceReporter? = null
        private var schedulerDelegate: ComplianceWorkScheduler? = null
        private var storage: EncryptedStorage? = null

        fun build(): ComplianceConfig {
            return ComplianceConfig(retryCount, features, schedulerDelegate, reporterDelegate, storage)
        }

        fun scheduler(delegate: ComplianceWorkScheduler): Builder {
            schedulerDelegate = delegate
            return this
        }

        fun feature(feature: String, isEnabled: Boolean): Builder {
            features[feature] = isEnabled
            return this
        }

        fun setStorage(storage: EncryptedStorage): Builder {
            this.storage = storage
            return this
        }

        fun reporter(reporter: ComplianceReporter): Builder {
            reporterDelegate = reporter
            return this
        }
    }
}
