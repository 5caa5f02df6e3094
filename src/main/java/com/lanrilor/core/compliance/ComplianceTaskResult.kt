package com.lanrilor.core.compliance

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class ComplianceTaskResult(
    val status: ComplianceStatus,
    val uiString: String?,
    val complianceTaskName: String,
    val failureAction: ComplianceAction?,
    val payload: Any? = null
) {
    /**
     * Equality and hashing use only complianceTaskName, so a Set holds at most one result per task
     * whatever its status. Comparing with null or a non-ComplianceTaskResult returns false.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is ComplianceTaskResult) return false
        if (complianceTaskName != other.complianceTaskName) return false
        return true
    }

    override fun hashCode(): Int {
        return complianceTaskName.hashCode()
    }
}
