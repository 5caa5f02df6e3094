/*
 * Holds nine revocation-check settings as immutable values and converts them to and from JSON.
 * Values are gathered in the nested Builder, which starts every field at its companion default.
 * build passes the builder to the private constructor, which copies each value. equals and
 * hashCode cover all nine fields and treat the URL without regard to case. One shared Gson
 * instance serves toJSON, toString and fromJson.
 */
package com.lanrilor.revocationcheck

import com.lanrilor.util.AppLogger
import com.lanrilor.util.ObjectUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.InstanceCreator

/**
 * The constructor is private, so instances come only from Builder.build, from defaultConfig, or
 * from Gson in fromJson.
 */
class RevocationCheckConfig private constructor(builder: Builder) {
    val revocationCheckUsingOCSPEnabled: Int
    val revocationCheckUrl: String
    val revocationCheckUseAia: Int
    val revocationCheckType: Int
    val revocationCheckNonceEnforced: Int
    val revocationStatusTtl: Int
    val trustStorePreference: Int
    val revocationStrictness: Int
    val revocationCheckResponseVerificationSetting: Int

    init {
        // The values are Ints and a String, so later setter calls on the same Builder do not
        // change a config that was already built.
        revocationCheckUsingOCSPEnabled = builder.revocationCheckUsingOCSPEnabled2
        revocationCheckUrl = builder.revocationCheckUrl2
        revocationCheckUseAia = builder.revocationCheckUseAia2
        revocationCheckType = builder.revocationCheckType2
        revocationCheckNonceEnforced = builder.revocationCheckNonceEnforced2
        revocationStatusTtl = builder.revocationStatusTtl2
        trustStorePreference = builder.trustStorePreference2
        revocationStrictness = builder.revocationStrictness2
        revocationCheckResponseVerificationSetting =
            builder.revocationCheckResponseVerificationSetting2
    }

    override fun equals(other: Any?): Boolean {
        if (other is RevocationCheckConfig) {
            // Example: two configs that differ only in a URL of "ABC" versus "abc" are equal,
            // while a difference in any Int field makes them unequal.
            return this.revocationCheckUsingOCSPEnabled == other.revocationCheckUsingOCSPEnabled && this.revocationCheckType == other.revocationCheckType && this.revocationCheckUseAia == other.revocationCheckUseAia && this.revocationCheckNonceEnforced == other.revocationCheckNonceEnforced && this.revocationCheckUrl.equals(
                other.revocationCheckUrl,
                ignoreCase = true
            ) && this.revocationStatusTtl == other.revocationStatusTtl && this.trustStorePreference == other.trustStorePreference && this.revocationStrictness == other.revocationStrictness && this.revocationCheckResponseVerificationSetting == other.revocationCheckResponseVerificationSetting
        }
        return false
    }

    override fun hashCode(): Int {
        // Each character is mapped to upper case and then to lower case, which folds case the same
        // way the ignoreCase comparison does. So "ABC" and "abc" both hash as "abc", and equal
        // configs hash alike.
        return ObjectUtils.hashAll(
            revocationCheckUsingOCSPEnabled,
            revocationStrictness,
            // Hashed per character in the case that equals compares it in; Gson may leave it null.
            revocationCheckUrl?.map { it.uppercaseChar().lowercaseChar() }?.joinToString(""),
            revocationCheckUseAia,
            revocationCheckType,
            revocationCheckNonceEnforced,
            revocationStatusTtl,
            trustStorePreference,
            revocationCheckResponseVerificationSetting
        )
    }

    fun toJSON(): String {
        // Because of serializeNulls, null fields are written as JSON null rather than left out.
        return gson.toJson(this)
    }

    /**
     * Returns the same JSON text, so log lines show every setting.
     */
    override fun toString(): String {
        return toJSON()
    }

    /**
     * Every field starts at its companion default, so a build with no setter calls equals
     * defaultConfig(). Each setter returns the builder so calls can be chained.
     */
    class Builder {
        private var revocationCheckUsingOCSPEnabled = DEFAULT_REVOCATION_CHECK_ENABLED_SETTING
        private var revocationStrictness = DEFAULT_REVOCATION_CHECK_STRICTNESS_SETTING
        private var revocationCheckUrl = DEFAULT_REVOCATION_CHECK_URL_SETTING
        private var revocationCheckUseAia = DEFAULT_REVOCATION_CHECK_USE_AIA_SETTING
        private var revocationCheckType = DEFAULT_REVOCATION_CHECK_TYPE_SETTING
        private var revocationCheckNonceEnforced = DEFAULT_REVOCATION_CHECK_NONCE_SETTING
        private var revocationStatusTtl = DEFAULT_REVOCATION_STATUS_TTL_IN_DAYS
        private var trustStorePreference = DEFAULT_REVOCATION_CHECK_TRUST_STORE_SETTING
        private var revocationCheckResponseVerificationSetting =
            DEFAULT_REVOCATION_CHECK_RESPONSE_VERIFICATION_SETTING

        fun build(): RevocationCheckConfig {
            return RevocationCheckConfig(this)
        }

        /**
         * Kotlin hides private members of a nested class from its outer class, so these read-only
         * properties are how the private constructor reads the builder's values.
         */
        val revocationCheckUsingOCSPEnabled2: Int
            get() = revocationCheckUsingOCSPEnabled

        val revocationStrictness2: Int
            get() = revocationStrictness

        val revocationCheckUrl2: String
            get() = revocationCheckUrl

        val revocationCheckUseAia2: Int
            get() = revocationCheckUseAia

        val revocationCheckType2: Int
            get() = revocationCheckType

        val revocationCheckNonceEnforced2: Int
            get() = revocationCheckNonceEnforced


        val revocationStatusTtl2: Int
            get() = revocationStatusTtl

        val trustStorePreference2: Int
            get() = trustStorePreference

        val revocationCheckResponseVerificationSetting2: Int
            get() = revocationCheckResponseVerificationSetting

        /**
         * Setters store the value without checking it, so any Int is accepted, not only the
         * companion constants.
         */
        fun setRevocationCheckUsingOCSPEnabled(revocationCheckUsingOCSPEnabled: Int): Builder {
            this.revocationCheckUsingOCSPEnabled = revocationCheckUsingOCSPEnabled
            return this
        }

        fun setRevocationCheckNonceEnforced(enforceNonceCheck: Int): Builder {
            this.revocationCheckNonceEnforced = enforceNonceCheck
            return this
        }

        fun setRevocationCheckUrl(revocationCheckUrl: String): Builder {
            this.revocationCheckUrl = revocationCheckUrl
            return this
        }

        fun setRevocationCheckType(revocationCheckType: Int): Builder {
            this.revocationCheckType = revocationCheckType
            return this
        }

        fun setRevocationCheckUseAia(revocationCheckUseAia: Int): Builder {
            this.revocationCheckUseAia = revocationCheckUseAia
            return this
        }

        fun setRevocationCheckResponseVerificationSetting(revocationCheckResponseVerificationSetting: Int): Builder {
            this.revocationCheckResponseVerificationSetting =
                revocationCheckResponseVerificationSetting
            return this
        }

        fun setRevocationStatusTtl(revocationStatusTtl: Int): Builder {
            this.revocationStatusTtl = revocationStatusTtl
            return this
        }

        fun setRevocationStrictness(revocationStrictness: Int): Builder {
            this.revocationStrictness = revocationStrictness
            return this
        }

        fun setTrustStorePreference(trustStorePreference: Int): Builder {
            this.trustStorePreference = trustStorePreference
            return this
        }
    }

    companion object {
        private const val TAG = "RevocationCheckConfig"

        /**
         * The constants form separate groups that reuse the same small numbers, so 0 means
         * something different in each field; only the constant names tie a value to its setting.
         */
        const val REVOCATION_CHECK_DISABLED: Int = 0
        const val REVOCATION_STRICTNESS_IGNORE: Int = 0
        const val REVOCATION_STRICTNESS_MODERATE: Int = 1
        const val REVOCATION_STRICTNESS_STRICT: Int = 2
        const val REVOCATION_CHECK_ENABLED_OCSP: Int = 1

        const val REVOCATION_CHECK_TYPE_ENTIRE_CHAIN: Int = 0
        const val REVOCATION_CHECK_TYPE_LEAF_CERT_ONLY: Int = 1

        const val ENFORCE_NONCE_DISABLED: Int = 0
        const val ENFORCE_NONCE_ENABLED: Int = 1
        const val REVOCATION_CHECK_VERIFICATION_DISABLE_TRUST_OTHER_FLAG: Int = 0
        const val REVOCATION_CHECK_VERIFICATION_ENABLE_TRUST_OTHER_FLAG: Int = 1
        const val DEVICE_TRUST_STORE_AND_SDK_PROFILE_TRUST_STORE: Int = 0
        const val SDK_PROFILE_TRUST_STORE: Int = 1
        const val REVOCATION_CHECK_USE_AIA_DISABLED: Int = 0
        const val REVOCATION_CHECK_USE_AIA_ENABLED: Int = 1
        const val REVOCATION_CHECK_USE_AIA_REQUIRED: Int = 2
        /**
         * By default, checking is off, the whole chain is checked, AIA is enabled, strictness is
         * ignore, the nonce is not enforced, the TTL is seven days, the device plus SDK-profile
         * trust store is used, and the trust-other flag is disabled.
         */
        const val DEFAULT_REVOCATION_CHECK_ENABLED_SETTING = REVOCATION_CHECK_DISABLED
        const val DEFAULT_REVOCATION_CHECK_TYPE_SETTING =
            REVOCATION_CHECK_TYPE_ENTIRE_CHAIN
        const val DEFAULT_REVOCATION_CHECK_USE_AIA_SETTING =
            REVOCATION_CHECK_USE_AIA_ENABLED
        const val DEFAULT_REVOCATION_CHECK_URL_SETTING: String = ""
        const val DEFAULT_REVOCATION_CHECK_STRICTNESS_SETTING =
            REVOCATION_STRICTNESS_IGNORE
        const val DEFAULT_REVOCATION_CHECK_NONCE_SETTING = ENFORCE_NONCE_DISABLED
        const val DEFAULT_REVOCATION_STATUS_TTL_IN_DAYS = 7
        const val DEFAULT_REVOCATION_CHECK_TRUST_STORE_SETTING =
            DEVICE_TRUST_STORE_AND_SDK_PROFILE_TRUST_STORE
        const val DEFAULT_REVOCATION_CHECK_RESPONSE_VERIFICATION_SETTING =
            REVOCATION_CHECK_VERIFICATION_DISABLE_TRUST_OTHER_FLAG
        /**
         * toJSON and fromJson share this one instance, so writing and parsing follow the same
         * rules for nulls and defaults.
         */
        private val gson: Gson = GsonBuilder().apply {
            serializeNulls()
            // Keys missing from stored JSON keep the defaults of defaultConfig().
            registerTypeAdapter(RevocationCheckConfig::class.java, InstanceCreator { defaultConfig() })
        }.create()

        /**
         * A null argument returns null without parsing. Any exception from Gson is logged together
         * with the input text and replaced by defaultConfig(), so a malformed string yields the
         * defaults rather than an error.
         */
        fun fromJson(json: String?): RevocationCheckConfig? {
            var revocationCheckConfig: RevocationCheckConfig? = null
            json?.let {
                try {
                    revocationCheckConfig = gson.fromJson(it, RevocationCheckConfig::class.java)
                } catch (e: Exception) {
                    AppLogger.warnWithTag(
                        TAG,
                        "Failed to parse revocation config: $it, returning default config"
                    )
                    revocationCheckConfig = defaultConfig()
                }
            }
            return revocationCheckConfig
        }

        public fun defaultConfig(): RevocationCheckConfig {
            // Each setter repeats the value its builder field already starts with, and the
            // response-verification setting keeps its initial default, so the result matches
            // Builder().build().
            val builder =
                Builder().setRevocationCheckUsingOCSPEnabled(DEFAULT_REVOCATION_CHECK_ENABLED_SETTING)
                    .setRevocationCheckNonceEnforced(DEFAULT_REVOCATION_CHECK_NONCE_SETTING)
                    .setRevocationCheckUrl(DEFAULT_REVOCATION_CHECK_URL_SETTING)
                    .setRevocationCheckUseAia(DEFAULT_REVOCATION_CHECK_USE_AIA_SETTING)
                    .setRevocationCheckType(DEFAULT_REVOCATION_CHECK_TYPE_SETTING)
                    .setRevocationStatusTtl(DEFAULT_REVOCATION_STATUS_TTL_IN_DAYS)
                    .setTrustStorePreference(DEFAULT_REVOCATION_CHECK_TRUST_STORE_SETTING)
                    .setRevocationStrictness(DEFAULT_REVOCATION_CHECK_STRICTNESS_SETTING)
            return builder.build()
        }
    }
}
