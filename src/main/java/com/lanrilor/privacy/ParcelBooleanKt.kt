/*
 * Encodes a nullable Boolean as a Parcel int: 1 true, 0 false, -1 null; any other int reads back
 * as null.
 */
package com.lanrilor.privacy

import android.os.Parcel

fun Parcel.readBooleanCustom(): Boolean? {
    return when (readInt()) {
        0 -> false
        1 -> true
        else -> null
    }
}

fun Parcel.writeBooleanCustom(value: Boolean?) {
    when (value) {
        true -> writeInt(1)
        false -> writeInt(0)
        else -> writeInt(-1)
    }
}
