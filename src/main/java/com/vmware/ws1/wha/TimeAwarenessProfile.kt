/*
 * Pairs an SDK profile with its parsed time-awareness payload.
 */
package com.vmware.ws1.wha

import com.lanrilor.sdkprofile.Profile

data class TimeAwarenessProfile constructor(
    val profile: Profile,
    val payload: TimeAwarenessPayload
)
