/*
 * Stores and reads Profile rows in the sdk_profiles table through a DatabaseAccess taken from
 * dbProvider on each call. Writes go through toContentValues, and reads go through readProfile,
 * which finds each column by its position in ProfileDbSchema.columnIndexes. queryProfiles asks for
 * columns in that map's key order so the positions line up. insertAll wraps repeated insert calls
 * in one transaction.
 */
package com.lanrilor.sdkprofile.internals

import android.content.ContentValues
import android.database.Cursor
import com.lanrilor.sdkprofile.Profile
import com.lanrilor.storage.databases.DatabaseAccess

/**
 * This class offers various DB operations and hides the underneath implementation
 */
internal open class ProfileDao(open val dbProvider: () -> DatabaseAccess) {

    /**
     * The component column is written only when the profile has one, so a null component leaves it
     * unset and reads back as null; type and component are stored by enum name.
     */
    private fun toContentValues(profile: Profile): ContentValues = ContentValues().apply {
        put("name", profile.name)
        put("uuid", profile.uuid)
        put("unique_key", profile.uniqueKey)
        put("version", profile.version)
        put("type", profile.type.name)
        put("payloads", profile.payloads)
        profile.component?.let { put("component", it.name) }
    }

    /**
     * Expects the cursor on a row whose columns follow ProfileDbSchema order; an unknown stored
     * type or component name makes valueOf throw IllegalArgumentException.
     */
    private fun readProfile(cursor: Cursor): Profile {
        val component = cursor.getString(
            ProfileDbSchema.columnIndexes["component"]!!
        )?.let { Profile.Component.valueOf(it) }
        val name = cursor.getString(
            ProfileDbSchema.columnIndexes["name"]!!
        )
        val uuid = cursor.getString(
            ProfileDbSchema.columnIndexes["uuid"]!!
        )
        val key = cursor.getString(
            ProfileDbSchema.columnIndexes["unique_key"]!!
        )
        val version = cursor.getInt(
            ProfileDbSchema.columnIndexes["version"]!!
        )
        val type = Profile.Type.valueOf(
            cursor.getString(
                ProfileDbSchema.columnIndexes["type"]!!
            )
        )
        val payloads = cursor.getString(
            ProfileDbSchema.columnIndexes["payloads"]!!
        )

        return Profile(name, uuid, key, version, type, component, payloads = payloads)
    }

    open fun count(
        type: Profile.Type,
        component: Profile.Component?
    ): Int {
        val where = "type = ? ${if (component == null) "" else "AND component = ?"}"
        val whereArgs: Array<String> =
            if (component == null) arrayOf(type.name) else arrayOf(type.name, component.name)
        return dbProvider().delete("sdk_profiles", where, whereArgs)
    }


    open fun queryProfiles(
        type: Profile.Type,
        component: Profile.Component?
    ): List<Profile> {

        val where = "type = ? ${if (component == null) "" else "AND component = ?"}"
        // With no component the args stay null and the fallback below supplies only the type,
        // matching the single placeholder, e.g. "type = ? " with [type.name].
        val whereArgs: Array<String>? =
            if (component == null) null else arrayOf(type.name, component.name)

        val cursor = dbProvider().query(
            "sdk_profiles",
            ProfileDbSchema.columnIndexes.keys.toTypedArray(),
            where,
            whereArgs
                ?: arrayOf(type.name),
            null,
            null,
            null
        )

        // A null cursor yields an empty list; use closes the cursor once all rows are read.
        return cursor?.use {
            val profiles = mutableListOf<Profile>()

            while (!it.isClosed && it.moveToNext()) {
                profiles.add(readProfile(it))
            }

            profiles
        } ?: listOf()
    }

    open fun insert(profile: Profile): Long =
        dbProvider().insert("sdk_profiles", null, toContentValues(profile))

    /**
     * If any insert throws, setTransactionSuccessful is skipped while endTransaction still runs in
     * finally; returned ids follow the input order.
     */
    open fun insertAll(profiles: List<Profile>): List<Long> {
        dbProvider().beginTransaction()
        val rows = mutableListOf<Long>()
        try {
            for (profile in profiles) {
                rows.add(insert(profile))
            }
            dbProvider().setTransactionSuccessful()
        } finally {
            dbProvider().endTransaction()
        }
        return rows
    }
}
