package com.lanrilor.core

/**
 * Constants of the SDK core.
 */
object CoreConstants {
    /**
     * The notification icon an app gives when it sets none: 0, so that notifications keep the
     * SDK's default small icon (NotificationUtils.getSmallIcon).
     */
    const val DEFAULT_RESOURCE_ID = 0
}
