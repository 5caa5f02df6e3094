package com.lanrilor.revocationcheck

/**
 * Captures the decision about whether a certificate can be used,
 * along with an optional bitmask of errors describing why usage was blocked.
 *
 * @property allowUsage `true` if the certificate can be used, `false` otherwise
 * @property error Bitmask of reasons for rejection; `0` when no error was recorded
 */
open class CertificateUsagePolicy private constructor(
    open val allowUsage: Boolean,
    open val error: Int
) {
    override fun toString(): String {
        return "CertificateUsagePolicy(allowUsage: $allowUsage, error: $error)"
    }

    /**
     * Builder for [CertificateUsagePolicy].
     *
     * Supports adding multiple error flags.
     */
    class Builder {
        private var flags: Int = 0

        /**
         * Adds an error bit to the result.
         *
         * @param errorBitmask Bitmask representing a specific error
         * @return Builder instance for chaining
         */
        fun addFlag(errorBitmask: Int): Builder {
            // Flags are OR-ed in, so adding the same bit twice has no effect; e.g. adding 2 then 6
            // leaves 6.
            flags = flags or errorBitmask
            return this
        }

        /**
         * Builds a [CertificateUsagePolicy].
         *
         * @param evaluator instance to decide if usage is allowed based on the errors.
         *                  If null, usage is allowed only when there are no errors.
         */
        fun build(evaluator: ((Int) -> Boolean)? = null): CertificateUsagePolicy {
            // An evaluator overrides the default rule entirely; without one, any set bit blocks
            // usage.
            val allowed = evaluator?.invoke(flags) ?: (flags == 0)

            return CertificateUsagePolicy(
                allowUsage = allowed,
                error = flags
            )
        }

        /**
         * Checks whether the builder currently contains the given error flag.
         *
         * @param errorBitmask The error bit to check
         * @return `true` if the flag is present, `false` otherwise
         */
        fun hasFlag(errorBitmask: Int) = (flags and errorBitmask) > 0
    }
}
