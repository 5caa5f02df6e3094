/*
 * Contract for a source of signed config payloads.
 */
package com.lanrilor.feature.remoteconfig

import kotlinx.coroutines.Deferred

interface ConfigProvider {
    fun getSignedPayload(): Deferred<String?>
    fun isAvailable(): Boolean
}
