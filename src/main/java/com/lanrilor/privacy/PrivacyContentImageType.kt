/*
 * Defines fourteen plain constants with no fields or methods of their own.
 */
package com.lanrilor.privacy

enum class PrivacyContentImageType {
    CONTACTS,
    CALENDAR,
    CAMERA,
    PHOTO_GALLERY,
    LOCATION_SERVICES,
    NOTIFICATION,
    DEVICE_HARDWARE,
    USER_INFORMATION,
    APP_INFORMATION,
    DIAGNOSTICS,
    FINGERPRINT,
    PHONE,
    NETWORK,
    STORAGE;
}
