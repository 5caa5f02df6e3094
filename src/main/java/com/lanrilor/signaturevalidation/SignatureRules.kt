package com.lanrilor.signaturevalidation

import com.lanrilor.sdk.AnchorAppInfo
import crypto.DecoderRegistry as StringDecoder

fun getRuleMap(): Map<String, List<String>> = buildRuleMap()

fun getNameSet(): Set<String> = buildNameSet()

fun getSecondarySet(): Set<String> = buildSecondarySet()

private fun buildRuleMap(): Map<String, List<String>> {

    // Keys and values are kept encoded and decoded at runtime
    return mapOf(
        StringDecoder.decodeShort("", '\u00fb', '\u0002') to AnchorAppInfo.packageNames.toList(),
        StringDecoder.decodeShort("", '\u0011', '\u0005') to listOf(StringDecoder.decodeString("", '\u0085', 'E', '\u0001')),
        StringDecoder.decodeString("", '\u0088', '\u0017', '\u0001') to listOf(StringDecoder.decodeString("", '\u008f', '\u0017', '\u0001')),
        StringDecoder.decodeString("", '\u0084', '4', '\u0003') to listOf(StringDecoder.decodeString("", '\u00de', '\u0018', '\u0003')),
    )
}

/**
 * Signatures of the non-VMware SDK apps that are trusted implicitly; none are known here.
 */
private fun buildNameSet(): Set<String> = emptySet()

/**
 * Signatures of the third-party SDK apps that are trusted implicitly; none are known here.
 */
private fun buildSecondarySet(): Set<String> = emptySet()
