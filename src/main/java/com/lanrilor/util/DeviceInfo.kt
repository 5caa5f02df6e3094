package com.lanrilor.util

import android.os.Build

/**
 * Facts about the device the app runs on.
 */
open class DeviceInfo {
    /**
     * Open and read on every access, so a subclass can return a value other than
     * Build.MANUFACTURER.
     */
    open val manufacturer: String
        get() = Build.MANUFACTURER
}
