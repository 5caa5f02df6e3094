/*
 * Lists the policy actions as named in JSON and maps each one, one to one, onto the matching
 * ComplianceAction.
 */
package com.lanrilor.core.compliance.policymodel

import com.lanrilor.core.compliance.ComplianceAction
import com.squareup.moshi.Json

enum class ActionType {
    @Json(name = "BlockSdkApplication") BLOCK,
    @Json(name = "WipeSdkApplication") WIPE,
    @Json(name = "WipeTargetedSdkApplication") WIPE_APP_DATA,
    UNKNOWN;

    /**
     * This `when` has no else branch, so adding a constant fails to compile until it is mapped
     * here.
     */
    internal val complianceAction: ComplianceAction
        get() = when(this){
            BLOCK -> ComplianceAction.BLOCK
            WIPE -> ComplianceAction.WIPE
            WIPE_APP_DATA -> ComplianceAction.WIPE_APP_DATA
            UNKNOWN -> ComplianceAction.UNKNOWN
        }
}
