package com.lanrilor.core.compliance

import androidx.annotation.Keep
import com.squareup.moshi.Json

/**
 * Define list of actions to perform when compliance check fails.
 *
 */
@Keep
enum class ComplianceAction {
    /**
     * These names must match the strings in the policy JSON exactly.
     */
    @Json(name = "BlockSdkApplication")
    BLOCK,

    @Json(name = "WipeSdkApplication")
    WIPE,

    @Json(name = "WipeTargetedSdkApplication")
    WIPE_APP_DATA,

    /**
     * Has no JSON name, so no policy string maps to it directly.
     */
    UNKNOWN;
}
