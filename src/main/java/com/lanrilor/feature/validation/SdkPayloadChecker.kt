/*
 * Parses a JSON payload into a WS1SDKDescriptor with Gson. When that works, it asks the
 * Koin-provided DescriptorMatcher whether the descriptor fits this environment.
 */
package com.lanrilor.feature.validation

import com.google.gson.Gson
import org.koin.core.KoinComponent
import org.koin.core.get
import criteria.Criteria

class SdkPayloadChecker : Criteria, KoinComponent {

    private val gson = Gson()

    val sdkIdentifier: String = "rm.ws1sdk"

    private var descriptor: WS1SDKDescriptor? = null

    override fun matches(payload: String): Boolean {
        // parsePayload writes the descriptor field that the next line reads, and malformed JSON
        // makes it return false.
        val isParsedValid = parsePayload(payload)
        return if (isParsedValid) {
            // A parse that yields no object counts as a non-match.
            val value = descriptor ?: return false
            get<DescriptorMatcher>().isValid(value)
        } else {
            false
        }
    }

    fun parsePayload(payload: String): Boolean {
        try {
            descriptor = gson.fromJson(payload, WS1SDKDescriptor::class.java)
            return true
        } catch (e: Exception) {
            return false
        }
    }
}
