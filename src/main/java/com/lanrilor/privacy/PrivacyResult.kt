/*
 * Holds the user's opt-in status, which PrivacyManager.deliverResult hands to the listener.
 */
package com.lanrilor.privacy

class PrivacyResult(privacyResultType: AWPrivacyResultType, privacyUserOptInStatus: AWPrivacyUserOptInStatus) {
    val optInStatus: AWPrivacyUserOptInStatus = privacyUserOptInStatus
}
