package com.lanrilor.crypto

/*
 * Constants used for encryption and decryption using ciphers
 */

/**
 * The header of encrypted blob, "AW000004"
 */
val header: ByteArray = byteArrayOf('A'.code.toByte(), 'W'.code.toByte(), '0'.code.toByte(), '0'.code.toByte(), '0'.code.toByte(), '0'.code.toByte(), '0'.code.toByte(), '4'.code.toByte())
/**
 * Shared log tag for the crypto helpers, taken from the simple class name of AesGcmCipher.
 */
val TAG = AesGcmCipher::class.java.simpleName
