/*
 * Holds an SSO-enabled flag and an authentication URL, and Keep protects it from shrinking.
 */
package com.lanrilor.net

import androidx.annotation.Keep

@Keep
data class Authentication(val ssoenabled: Boolean, val authenticationurl: String)
