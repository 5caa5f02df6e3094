/*
 * Lists ten device permission kinds, from phone and contacts through storage and fingerprint.
 */
package com.lanrilor.privacy

enum class AWPrivacyPermissionType {
    PERMISSION_PHONE,
    PERMISSION_CONTACTS,
    PERMISSION_CALENDAR,
    PERMISSION_CAMERA,
    PERMISSION_PHOTO_GALLERY,
    PERMISSION_LOCATION_SERVICES,
    PERMISSION_NOTIFICATION,
    PERMISSION_NETWORK,
    PERMISSION_STORAGE,
    PERMISSION_FINGERPRINT
}
