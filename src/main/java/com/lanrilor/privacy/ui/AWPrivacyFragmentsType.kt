package com.lanrilor.privacy.ui

/**
 * List of fragments.
 * @value PRIVACY_LANDING_FRAGMENT Privacy Landing Fragment Type.
 * @value DATA_SHARING_FRAGMENT data sharing Fragment type.
 * @value PRIVACY_SETTING_FRAGMENT Privacy settings fragment type.
 * @value DATA_COLLECTED_FRAGMENT Data collected fragment type.
 * @value APP_PERMISSION_FRAGMENT App permission fragment type.
 * @value WEBVIEW_FRAGMENT Webview fragment type.
 * @value DEVICE_MANAGEMENT_FRAGMENT Device management fragment type.
 * @value DEVICE_MANAGEMENT_DETAILS_FRAGMENT Device Management detail fragment type.
 * @value DEVICE_MANAGEMENT_DETAIL_CHANGE_FRAGMENT Device Management Detail Change fragment type.
 */

enum class AWPrivacyFragmentsType {
    /**
     * These values are passed to PrivacyNavigationListener as navigation targets. All three device
     * management rows use DEVICE_MANAGEMENT_DETAILS_FRAGMENT.
     */
    PRIVACY_LANDING_FRAGMENT,
    DATA_SHARING_FRAGMENT,
    PRIVACY_SETTING_FRAGMENT,
    DATA_COLLECTED_FRAGMENT,
    APP_PERMISSION_FRAGMENT,
    WEBVIEW_FRAGMENT,
    DEVICE_MANAGEMENT_FRAGMENT,
    DEVICE_MANAGEMENT_DETAILS_FRAGMENT,
    DEVICE_MANAGEMENT_DETAIL_CHANGE_FRAGMENT
}
