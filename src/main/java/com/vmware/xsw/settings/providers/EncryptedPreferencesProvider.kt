/*
 * Stores settings values in a SharedPreferences instance obtained from i.create and serves exists,
 * count, get, set, remove and custom requests that arrive in a Context, answering through its
 * result or an error code. Every write stores the value together with a companion entry holding
 * the value type's name, and reads compare that recorded type with the type the caller expects
 * before decoding. Doubles are kept as raw long bits and byte arrays as Base64 strings. A lazily
 * loaded key list, guarded by lock, answers index lookups for metadata child requests, while the
 * preferences instance is guarded by this and can be discarded and rebuilt through the
 * "full_reset" command. Failures are logged and reported as 900605, type mismatches as 900603 and
 * writes to metadata keypaths as 900604.
 */
package com.vmware.xsw.settings.providers

import android.content.SharedPreferences
import android.os.Build
import android.util.Base64
import com.vmware.xsw.settings.Value
import com.vmware.xsw.settings.ValueType
import com.vmware.xsw.settings.diagnostics.StackTraceFormatter
import com.vmware.xsw.settings.isChildren
import com.vmware.xsw.settings.logger.LoggerLevel
import com.vmware.xsw.settings.logger.log
import java.io.File

class EncryptedPreferencesProvider(private val androidContext: android.content.Context) :
    DefaultProvider() {
    /**
     * Null until the first getPreferences call and again after "full_reset"; creation and reset
     * both synchronize on this.
     */
    private var preferences: SharedPreferences? = null
    /**
     * Null means not loaded yet. It is filled only on API 23 and above, and set, remove and
     * "clear" update it only once it exists; every access synchronizes on lock.
     */
    private var cachedKeys: MutableList<String>? = null
    private val lock = Any()

    /**
     * Creates the instance once and keeps it until "full_reset" sets the field back to null, after
     * which the next call creates a fresh one.
     */
    private fun getPreferences(): SharedPreferences {
        if (preferences == null) {
            synchronized(this) {
                preferences = com.vmware.xsw.settings.providers.i.create(androidContext)
            }
        }
        return preferences!!
    }

    /**
     * Loads the list at most once: a non-null list returns early. Companion entries are dropped,
     * so stored keys "k" and "k__epp_internal_type" leave just "k". Below API 23 nothing is loaded
     * and cachedKeys stays null.
     */
    private fun loadCachedKeys() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            synchronized(lock) {
                if (cachedKeys != null) return
                val allKeys = getPreferences().all.keys
                cachedKeys = ArrayList(allKeys.filterNot { it.contains("__epp_internal_type") })
            }
        }
    }

    /**
     * Below API 24 deleteSharedPreferences is unavailable, so the XML file under shared_prefs is
     * deleted directly and an already loaded instance is made to reread it.
     */
    private fun resetPreferences() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            val prefsDir = androidContext.filesDir.parentFile?.resolve("shared_prefs")
            File(prefsDir, "com.vmware.xsw.settings.providers.EncryptedPreferencesProvider.xml").delete()
            preferences?.let { reloadPreferences(it) }
        } else {
            androidContext.deleteSharedPreferences("com.vmware.xsw.settings.providers.EncryptedPreferencesProvider")
        }
    }

    // Forces the wrapped SharedPreferences implementation to reload from disk after its file was deleted.
    private fun reloadPreferences(preferences: SharedPreferences) {
        // Reads a private field from the preferences object and invokes a private method on it; a
        // missing member throws, which custom catches and reports.
        val spImpl = preferences::class.java.getDeclaredField("mSharedPreferences").apply { isAccessible = true }.get(preferences)
        spImpl::class.java.getDeclaredMethod("startReloadIfChangedUnexpectedly").apply { isAccessible = true }.invoke(spImpl)
    }

    /**
     * Reached from readValue's else branch: it looks up the recorded type for the key and decodes
     * the value with it, refusing NIL.
     */
    fun getValue(key: String): Value {
        val storedType = getPreferences().getString("$key$TYPE_MARKER", "")!!
        val type = ValueType.valueOf(storedType)
        if (type == ValueType.NIL) {
            throw IllegalStateException("got NIL type for $key")
        }
        return readValue(key, type)
    }

    /**
     * Answers from the value key alone; the companion type entry is not consulted.
     */
    override fun exists(context: Context?) {
        if (context != null) {
            context.result = Value.createWithBool(getPreferences().contains(context.keypath))
        }
    }

    /**
     * Yields 1 or 0, because a keypath maps to at most one stored value.
     */
    override fun count(context: Context?) {
        if (context != null) {
            try {
                context.result = Value.createWithInt(
                    if (getPreferences().contains(context.keypath)) 1 else 0
                )
            } catch (ex: Exception) {
                log(
                    LoggerLevel.error,
                    "EncryptedPreferencesProvider.count() failed. ${StackTraceFormatter.format(ex)}"
                )
                context.setError(
                    900605,
                    "com.vmware.xsw.settings.encryptedpreferences",
                    "EncryptedPreferencesProvider.count() failed. ${StackTraceFormatter.format(ex)}"
                )
            }
        }
    }

    override fun get(context: Context?) {
        if (context == null) return
        try {
            // Metadata requests never read a stored value: a children specifier enumerates keys
            // and anything else is left unmodified.
            if (context.hasMetadataIndicator()) {
                if (isChildren(context.specifier)) {
                    getKeyByIndex(context)
                } else {
                    context.setUnmodifiedResult()
                }
            } else if (!getPreferences().contains(context.keypath)) {
                context.setUnmodifiedResult()
            } else if (checkStoredType(context)) {
                context.result = readValue(context.keypath, context.expectedType)
            }
        } catch (ex: Exception) {
            log(
                LoggerLevel.error,
                "EncryptedPreferencesProvider.get() failed. ${StackTraceFormatter.format(ex)}"
            )
            context.setError(
                900605,
                "com.vmware.xsw.settings.encryptedpreferences",
                "EncryptedPreferencesProvider.get() failed. ${StackTraceFormatter.format(ex)}"
            )
        }
    }

    override fun set(context: Context?) {
        if (context == null) return
        try {
            if (context.hasMetadataIndicator()) {
                context.setError(
                    900604,
                    "com.vmware.xsw.settings.encryptedpreferences",
                    "metadata keypaths are read only"
                )
                return
            }
            val keypath = context.keypath
            // A new key is appended to the cache before the write so index lookups see it; this
            // happens only when the cache is already loaded.
            if (!getPreferences().contains(keypath)) {
                synchronized(lock) { cachedKeys?.add(keypath) }
            }
            // Each put sends the value and its type entry through one editor, so both land in a
            // single apply. A null or NIL result deletes the key instead.
            when (context.result.type) {
                null, ValueType.NIL -> remove(context)
                ValueType.INT -> putInt(keypath, context.result.int)
                ValueType.FLOAT -> putFloat(keypath, context.result.float)
                ValueType.DOUBLE -> putDouble(keypath, context.result.double)
                ValueType.BOOLEAN -> putBoolean(keypath, context.result.boolean)
                ValueType.STRING -> putString(keypath, context.result.string)
                ValueType.BLOB -> putBlob(keypath, context.result.blob)
            }
            context.setUnmodifiedResult()
        } catch (ex: Exception) {
            log(
                LoggerLevel.error,
                "EncryptedPreferencesProvider.set() failed. ${StackTraceFormatter.format(ex)}"
            )
            context.setError(
                900605,
                "com.vmware.xsw.settings.encryptedpreferences",
                "EncryptedPreferencesProvider.set() failed. ${StackTraceFormatter.format(ex)}"
            )
        }
    }

    override fun remove(context: Context?) {
        if (context != null) {
            try {
                // The cache entry is dropped first, then the value key is removed from
                // preferences.
                synchronized(lock) { cachedKeys?.remove(context.keypath) }
                getPreferences().edit().remove(context.keypath).apply()
                context.result = Value.createWithBool(true)
            } catch (ex: Exception) {
                log(
                    LoggerLevel.error,
                    "EncryptedPreferencesProvider.remove() failed. ${StackTraceFormatter.format(ex)}"
                )
                context.setError(
                    900605,
                    "com.vmware.xsw.settings.encryptedpreferences",
                    "EncryptedPreferencesProvider.remove() failed. ${StackTraceFormatter.format(ex)}"
                )
            }
        }
    }

    override fun custom(context: Context?) {
        try {
            when {
                context?.getCommand() == "clear" -> {
                    // Clearing empties the cache but keeps it loaded, so later index lookups see
                    // no keys without rereading preferences.
                    synchronized(lock) { cachedKeys?.clear() }
                    getPreferences().edit().clear().apply()
                }
                context?.getCommand() == "full_reset" -> {
                    // Setting the cache to null forces a reload from the new store. Nulling
                    // preferences under this makes the next getPreferences build a new instance.
                    synchronized(lock) { cachedKeys = null }
                    synchronized(this) {
                        resetPreferences()
                        preferences = null
                    }
                }
            }
            // Commands other than "clear" and "full_reset" change nothing but still report an
            // unmodified result.
            context?.setUnmodifiedResult()
        } catch (ex: Exception) {
            log(
                LoggerLevel.error,
                "EncryptedPreferencesProvider.custom() failed. ${StackTraceFormatter.format(ex)}"
            )
            context?.setError(
                900605,
                "com.vmware.xsw.settings.encryptedpreferences",
                "EncryptedPreferencesProvider.custom() failed. ${StackTraceFormatter.format(ex)}"
            )
        }
    }

    // Returns the cached key at the requested index among keys that start with the principal.
    private fun getKeyByIndex(context: Context) {
        // Keys qualify only when strictly longer than the principal and starting with it. With
        // principal "a/b" and cached keys "a/b/x", "a/b" and "c", values is just "a/b/x".
        val values = mutableListOf<String>()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            loadCachedKeys()
            synchronized(lock) {
                for (key in cachedKeys!!) {
                    if (key.length > context.principal.length &&
                        key.startsWith(context.principal)
                    ) {
                        values.add(key)
                    }
                }
            }
        }
        // Out-of-range indices give a null result instead of an error. In the example above, index
        // 0 returns "a/b/x" and index 1 returns null. Below API 23 values stays empty, so every
        // index yields null.
        if (context.arrayIndex < 0 || context.arrayIndex >= values.size) {
            context.result = Value.createWithNull()
        } else {
            context.result = Value.createWithString(values[context.arrayIndex.toInt()])
        }
    }

    /**
     * Compares the recorded type with expectedType. On a mismatch, such as STRING recorded while
     * INT is requested, it sets error 900603 and returns false.
     */
    private fun checkStoredType(context: Context): Boolean {
        val storedType = getPreferences().getString("${context.keypath}$TYPE_MARKER", "")!!
        val type = ValueType.valueOf(storedType)
        return if (context.expectedType == type) true
        else {
            context.setError(
                900603,
                "com.vmware.xsw.settings.encryptedpreferences",
                "Stored type for key '${context.keypath}' was $type, " +
                    "but requested type was ${context.expectedType}"
            )
            false
        }
    }

    // Doubles are stored as their raw long bits.
    private fun getDouble(prefs: SharedPreferences, key: String, default: Double): Double =
        java.lang.Double.longBitsToDouble(prefs.getLong(key, java.lang.Double.doubleToRawLongBits(default)))

    /**
     * Reverses putBlob by decoding with the same Base64.DEFAULT flag used for encoding.
     */
    private fun getBlob(key: String): ByteArray =
        Base64.decode(getPreferences().getString(key, ""), Base64.DEFAULT)

    /**
     * The fallback defaults apply only when the key is absent; get checks presence before calling
     * this.
     */
    private fun readValue(key: String, type: ValueType): Value = when (type) {
        ValueType.INT -> Value.createWithInt(getPreferences().getInt(key, -1))
        ValueType.FLOAT -> Value.createWithFloat(getPreferences().getFloat(key, 0.0f))
        ValueType.DOUBLE -> Value.createWithDouble(getDouble(getPreferences(), key, 0.0))
        ValueType.BOOLEAN -> Value.createWithBool(getPreferences().getBoolean(key, false))
        ValueType.STRING -> Value.createWithString(getPreferences().getString(key, ""))
        ValueType.BLOB -> Value.createWithBlob(getBlob(key))
        else -> getValue(key)
    }

    private fun putInt(key: String, value: Int) {
        putTypeMarker(getPreferences().edit().putInt(key, value), key, ValueType.INT).apply()
    }

    private fun putFloat(key: String, value: Float) {
        putTypeMarker(getPreferences().edit().putFloat(key, value), key, ValueType.FLOAT).apply()
    }

    /**
     * The double's raw IEEE 754 bits are stored as a long, so 1.0 is written as
     * 4607182418800017408 and getDouble restores it exactly.
     */
    private fun putDouble(key: String, value: Double) {
        putTypeMarker(
            putDoubleBits(getPreferences().edit(), key, value),
            key,
            ValueType.DOUBLE,
        ).apply()
    }

    private fun putBoolean(key: String, value: Boolean) {
        putTypeMarker(getPreferences().edit().putBoolean(key, value), key, ValueType.BOOLEAN).apply()
    }

    private fun putString(key: String, value: String) {
        putTypeMarker(getPreferences().edit().putString(key, value), key, ValueType.STRING).apply()
    }

    /**
     * SharedPreferences has no byte-array type, so the bytes are stored as a Base64 string.
     */
    private fun putBlob(key: String, value: ByteArray) {
        putTypeMarker(
            getPreferences().edit().putString(key, Base64.encodeToString(value, Base64.DEFAULT)),
            key,
            ValueType.BLOB,
        ).apply()
    }

    // Records the value type under a companion key so reads can verify it.
    private fun putTypeMarker(editor: SharedPreferences.Editor, key: String, type: ValueType): SharedPreferences.Editor {
        // For key "k" this writes "k__epp_internal_type" holding the type name, such as "INT",
        // which checkStoredType and getValue later read back.
        return editor.putString("$key$TYPE_MARKER", type.name)
    }

    private fun putDoubleBits(editor: SharedPreferences.Editor, key: String, value: Double): SharedPreferences.Editor {
        return editor.putLong(key, java.lang.Double.doubleToRawLongBits(value))
    }

    companion object {
        /**
         * loadCachedKeys filters on the same text to keep these companion entries out of index
         * lookups.
         */
        private const val TYPE_MARKER = "__epp_internal_type"
    }
}
