/*
 * Translates check codes to check names and back through two fixed private maps; both lookups
 * return null for any key they do not hold.
 */
package com.lanrilor.core.security.cdd

/**
 * Keys are code strings with a dash suffix, and many share one name: 90401-1 through 90407-1 and
 * 90421-1 all give installedPackages.
 */
private val codeToName = mapOf(
    "90101-1" to "superUserScan",
    "90201-1" to "roSecureFlag",
    "90101-2" to "superUserFilePath",
    "90300-1" to "writableFilePaths",
    "90414-1" to "superUser",
    "90401-1" to "installedPackages",
    "90402-1" to "installedPackages",
    "90403-1" to "installedPackages",
    "90404-1" to "installedPackages",
    "90405-1" to "installedPackages",
    "90406-1" to "installedPackages",
    "90407-1" to "installedPackages",
    "90421-1" to "installedPackages",
    "90408-1" to "maliciousFiles",
    "90409-1" to "maliciousFiles",
    "90409-2" to "maliciousFiles",
    "90409-3" to "maliciousFiles",
    "90409-4" to "maliciousFiles",
    "90409-5" to "maliciousFiles",
    "90409-6" to "maliciousFiles",
    "90409-9" to "maliciousFiles",
    "90409-7" to "maliciousFiles",
    "90413-1" to "superUser",
    "90409-8" to "xposed",
    "90413-2" to "magisk",
    "90411-1" to "superUser",
    "90412-1" to "superUser",
    "90422-1" to "magisk",
    "90423-1" to "magisk"
)

/**
 * Each name holds a single Int without suffix, so a round trip can land on another code: 90402-1
 * gives installedPackages, which gives back 90401.
 */
private val nameToCode = mapOf(
    "superUserScan" to 90101,
    "roSecureFlag" to 90201,
    "superUserFilePath" to 90101,
    "writableFilePaths" to 90300,
    "superUser" to 90414,
    "installedPackages" to 90401,
    "maliciousFiles" to 90408,
    "xposed" to 90409,
    "magisk" to 90422
)


fun getCodeByName(description: String): Int? {
    return nameToCode[description]
}

fun getNameByCode(error: String): String? {
    return codeToName[error]
}
