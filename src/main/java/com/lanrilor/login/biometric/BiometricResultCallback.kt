/*
 * Single callback taking a boolean result and returning a boolean.
 */
package com.lanrilor.login.biometric

interface BiometricResultCallback {

    fun onResult(result: Boolean): Boolean
}
