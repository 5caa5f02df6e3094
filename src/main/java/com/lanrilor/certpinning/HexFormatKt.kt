/*
 * Renders bytes as lowercase hex of one unsigned number.
 */
package com.lanrilor.certpinning

import java.math.BigInteger

/**
 * Padded to at least 40 digits; longer inputs lose leading zero bytes.
 */
fun ByteArray.toHex(): String =
    String.format("%040x", BigInteger(1, this))
