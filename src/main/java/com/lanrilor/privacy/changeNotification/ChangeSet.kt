/*
 * Describes added and removed privacy items in three categories and moves them across Android
 * Parcels. Each nullable field is written as a presence flag, 1 or 0, followed by its contents
 * only when present. The creators read the fields back in the same order, so the writer and the
 * reader must change together. Delta's encoding nests inside ChangeSet's, and each list entry goes
 * through writeParcelable so its concrete MainItem class is restored by its own creator.
 */
package com.lanrilor.privacy.changeNotification

import android.os.Parcel
import android.os.Parcelable

data class ChangeSet(
    val deviceManagementItems: Delta?,
    val appPermissionItems:Delta?,
    val dataCollectionItems: Delta?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Worked case: ChangeSet(null, d, null) writes 0, then 1 followed by d's data, then 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (deviceManagementItems != null) {
            parcel.writeInt(1)
            deviceManagementItems.writeToParcel(parcel, 0)

        } else {
            parcel.writeInt(0)
        }
        if (appPermissionItems!= null) {
            parcel.writeInt(1)
            appPermissionItems.writeToParcel(parcel, 0)

        } else {
            parcel.writeInt(0)
        }
        if (dataCollectionItems != null) {
            parcel.writeInt(1)
            dataCollectionItems.writeToParcel(parcel, 0)

        } else {
            parcel.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR = ChangeSetCreator()
    }

    class ChangeSetCreator : Parcelable.Creator<ChangeSet> {
        override fun createFromParcel(parcel: Parcel): ChangeSet {
            // Kotlin evaluates the arguments left to right, so the three flags are consumed in the
            // order writeToParcel wrote them.
            return ChangeSet(
                if (parcel.readInt() != 0) { Delta.CREATOR.createFromParcel(parcel) } else null,
                if (parcel.readInt() != 0) { Delta.CREATOR.createFromParcel(parcel) } else null,
                if (parcel.readInt() != 0) { Delta.CREATOR.createFromParcel(parcel) } else null
            )
        }

        override fun newArray(size: Int): Array<ChangeSet?> {
            return arrayOfNulls(size)
        }
    }

    data class Delta(
        val added: List<MainItem>?,
        val removed: List<MainItem>?
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Each list is written as a flag, then a count, then its items. For example, added = [a,
         * b] and removed = null write 1, 2, a, b, 0. An empty list writes 1, 0 and reads back as
         * empty rather than null.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (added != null) {
                parcel.writeInt(1)
                parcel.writeInt(added.size)
                added?.forEach {
                    parcel.writeParcelable(it, flags)
                }

            } else {
                parcel.writeInt(0)
            }
            if (removed != null) {
                parcel.writeInt(1)
                parcel.writeInt(removed.size)
                removed?.forEach {
                    parcel.writeParcelable(it, flags)
                }
            } else {
                parcel.writeInt(0)
            }
        }

        companion object {
            @JvmField
            val CREATOR = DeltaCreator()
        }
        class DeltaCreator : Parcelable.Creator<Delta> {
            override fun createFromParcel(parcel: Parcel): Delta {
                var added: ArrayList<MainItem>? = null
                var removed: ArrayList<MainItem>? = null
                if (parcel.readInt() != 0) {
                    added = ArrayList<MainItem>().apply {
                        repeat(parcel.readInt()) {
                            // Delta's class loader resolves each item's concrete class, and !!
                            // throws if a null entry is read.
                            add(parcel.readParcelable(Delta::class.java.classLoader)!!)
                        }
                    }
                }
                if (parcel.readInt() != 0) {
                    removed = ArrayList<MainItem>().apply {
                        repeat(parcel.readInt()) {
                            add(parcel.readParcelable(Delta::class.java.classLoader)!!)
                        }
                    }
                }
                return Delta(added, removed)
            }

            override fun newArray(size: Int): Array<Delta?> {
                return arrayOfNulls(size)
            }

        }
    }
}
