/*
 * NONE is the starting value until the signature check replaces it.
 */
package com.lanrilor.util

enum class SignatureValidity {
    VALID, INVALID, NONE
}
