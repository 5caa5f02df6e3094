/*
 * Room type converters that store PinSource and PinVersion as their integer values and map them
 * back; a null or unrecognised integer reads back as null.
 */
package com.lanrilor.storage.entity

import androidx.room.TypeConverter

class PinConverter {

    /**
     * The same integer means different constants per column: 1 is AUTODISCOVERY here but V1 in
     * toPinVersion.
     */
    @TypeConverter
    fun toPinSource(value: Int?): PinSource? {
        var temp: PinSource? = null
        if (value != null && value == PinSource.AUTODISCOVERY.getValue()) {
            temp = PinSource.AUTODISCOVERY
        } else if (value != null && value == PinSource.DS.getValue()) {
            temp = PinSource.DS
        }
        return temp
    }

    @TypeConverter
    fun toPinVersion(value: Int?): PinVersion? {
        var temp: PinVersion? = null
        if (value != null && value == PinVersion.V1.getValue()) {
            temp = PinVersion.V1
        } else if (value != null && value == PinVersion.V2.getValue()) {
            temp = PinVersion.V2
        }
        return temp
    }

    @TypeConverter
    fun fromPinSource(pinSource: PinSource?): Int? {
        return pinSource?.getValue()
    }

    @TypeConverter
    fun fromPinVersion(pinVersion: PinVersion?): Int?{
        return pinVersion?.getValue()
    }
}
