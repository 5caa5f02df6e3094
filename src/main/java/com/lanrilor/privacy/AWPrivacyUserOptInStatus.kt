/*
 * Analytics opt-in state: enabled, disabled, or unknown.
 */
package com.lanrilor.privacy

enum class AWPrivacyUserOptInStatus{
    ENABLE_ANALYTICS,
    DISABLE_ANALYTICS,
    UNKNOWN
}
