package com.lanrilor.signaturevalidation

import crypto.DecoderRegistry as StringDecoder

fun getRuleMap(): Map<String, List<String>> = buildRuleMap()

fun getNameSet(): Set<String> = buildNameSet()

fun getSecondarySet(): Set<String> = buildSecondarySet()

private fun buildRuleMap(): Map<String, List<String>> {

    // Keys and values are kept encoded and decoded at runtime
    return mapOf(
        StringDecoder.decodeShort("", '\u00fb', '\u0002') to InactiveComplianceScheduler.context.getStringList(),
        StringDecoder.decodeShort("", '\u0011', '\u0005') to listOf(StringDecoder.decodeString("", '\u0085', 'E', '\u0001')),
        StringDecoder.decodeString("", '\u0088', '\u0017', '\u0001') to listOf(StringDecoder.decodeString("", '\u008f', '\u0017', '\u0001')),
        StringDecoder.decodeString("", '\u0084', '4', '\u0003') to listOf(StringDecoder.decodeString("", '\u00de', '\u0018', '\u0003')),
    )
}
