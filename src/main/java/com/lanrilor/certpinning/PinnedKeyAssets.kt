/*
 * Holds two built-in pin values and checks a candidate against the one that
 * BuildFlags.usePrimaryPins() selects; subclasses may override either value.
 */
package com.lanrilor.certpinning

import shared.core.config.BuildFlags
import java.util.Arrays

/**
 * Default KeyPin asset(s).
 */
open class PinnedKeyAssets : PinMatcher() {
    open val primaryKey: ByteArray = byteArrayOf(80, 109, 56, 69, 78, 119, 109, 100, 108, 73, 88, 79, 89, 88, 84, 121, 43, 53, 112, 84,
            112, 120, 87, 113, 76, 79, 108, 84, 66, 55, 72, 110, 48, 100, 67, 68, 104, 74, 83, 108, 101, 85, 119, 61)


    open val backupKey: ByteArray = byteArrayOf(50, 108, 102, 71, 77, 66, 109, 102, 111, 47, 104, 82, 110, 105, 117, 97, 83, 86, 49, 49,
            71, 111, 43, 86, 102, 90, 106, 114, 88, 90, 121, 52, 51, 97, 72, 117, 50, 98, 52, 56, 85, 76, 48, 61)


    override fun matches(tomatch: ByteArray?): Boolean {
        return if (BuildFlags.usePrimaryPins()) {
            // Arrays.toString comparison matches equal contents in the same order; a null
            // candidate renders as null and never matches.
            Arrays.toString(primaryKey) == Arrays.toString(tomatch)
        } else {
            Arrays.toString(backupKey) == Arrays.toString(tomatch)
        }
    }
}
