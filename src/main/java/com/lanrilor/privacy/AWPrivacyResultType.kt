/*
 * Two outcomes of a privacy flow: success or cancel.
 */
package com.lanrilor.privacy

enum class AWPrivacyResultType {
    SUCCESS,
    CANCEL
}
