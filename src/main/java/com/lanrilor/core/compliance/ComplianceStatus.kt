/*
 * Moshi reads and writes each status by its @Json name, while value and status hold a separate
 * power-of-two number and a display label.
 */
package com.lanrilor.core.compliance

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
enum class ComplianceStatus(val value: Int, val status: String) {

    @Json(name = "Compliant")
    COMPLIANT(1, "Compliant"),

    @Json(name = "NonCompliant")
    NON_COMPLIANT(2, "Non-Compliant"),

    @Json(name = "Unknown")
    UNKNOWN(4, "Unknown"),

    @Json(name = "CompliantWithExceptions")
    COMPLIANT_WITH_EXCEPTION(8, "Compliant With Exceptions")
}
