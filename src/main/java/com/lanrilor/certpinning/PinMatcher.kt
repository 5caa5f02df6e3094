package com.lanrilor.certpinning

/**
 * Sealed, so every matcher type is declared in this file's package module.
 */
sealed class PinMatcher {
    /**
     * Return true if the given hash matches this PinMatcher's criteria.
     *
     * @param hash The bytes of the hash to match
     * @return `true` if this matcher matches the hash, `false` otherwise
     */
    abstract fun matches(hash: ByteArray?): Boolean
}
