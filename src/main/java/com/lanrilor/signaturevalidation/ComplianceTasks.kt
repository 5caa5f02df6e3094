/*
 * Keeps one shared instance holding a mutable list of strings and a checker reference, plus a
 * private helper that builds a string set from decoder calls.
 */
package com.lanrilor.signaturevalidation

import crypto.DecoderRegistry as StringDecoder

class ComplianceTasks {

    var failedRules: MutableList<String> = ArrayList()
    lateinit var signatureRuleChecker: SignatureRuleChecker

    companion object {
        /**
         * Must be assigned before first read, or access throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: ComplianceTasks


        // Builds a fresh set of decoded strings on every call
        private fun sensitiveStringsSet(): Set<String> = setOf(
            StringDecoder.decodeString("", '\u0094', ']', '\u0001'),
            StringDecoder.decodeShort("", '8', '\u0001'),
            StringDecoder.decodeShort("", 'c', '\u0003'),
            StringDecoder.decodeShort("", 'f', '\u0001'),
            StringDecoder.decodeShort("", '-', '\u0004')
        )
    }
}
