package com.lanrilor.sdkprofile.internals

import com.lanrilor.core.compliance.VersionString

/**
 * Minimum console version required before profiles are requested
 */
internal val minimumVersion = VersionString("21.11")
