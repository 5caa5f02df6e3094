package com.lanrilor.storage.databases

import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.util.Base64
import com.lanrilor.crypto.util.SecureWiper.scheduleWipe as secureBytes
import com.lanrilor.crypto.util.SecureWiper.register as secureChars
import com.lanrilor.crypto.openssl.OpenSSLCryptUtil
import com.lanrilor.sdk.context.SdkContextHolder
import com.lanrilor.storage.PreferenceErrorListener
import com.lanrilor.storage.SdkDatabaseHelper
import com.lanrilor.util.AppLogger
import com.lanrilor.util.ArrayUtils
import com.lanrilor.util.RandomGenerator
import com.lanrilor.util.ReportAdapterUtils
import com.google.android.gms.common.util.Hex
import com.google.android.gms.common.util.VisibleForTesting
import app.db.IcuDatabaseOpener
import java.io.FileInputStream
import java.io.IOException
import java.nio.CharBuffer
import java.nio.charset.Charset

/**
 * Get a key to open SQLCipher database. A new scheme is introduced to migrate from
 * older mechanism to new scheme where you derive a raw key and persist it for use.
 *
 * For fresh install, generate a key and persist it to open the database.
 * For upgrade get sdk db password, derive a key open the database, then persist the key.
 * All subsequent opens use the persisted keys directly from the store.
 */
internal open class SqlCipherKeyManager(open val context: Context) {
    open val logTag = "SQLCipherKeyManager"
    private val authority = context.packageName + ".securepreferences"
    private val rawKeyUri = Uri.parse("content://$authority").buildUpon()
        .appendPath("SQLCipherRawKey").build()
    open val preferences: SharedPreferences = context.getSharedPreferences("awsdk_preferences", Context.MODE_PRIVATE)

    /**
     * Returns the key to open the database in a char[] in the format as required by SQLCipher.
     */
    open fun getOrCreateRawKey(): CharArray? {
        // Order of cases: a stored raw key wins; else an existing database is migrated from the
        // old password; else a new key is made.
        val key = readRawKeyFromProvider(context)
        if (key == null) {
            if (databaseExists()) {
                AppLogger.debugWithTag(logTag, "Database exists migrating to rawkey")
                var password = sdkDbPassword

                val sqlCipherVersion = getSqlCipherVersion()
                // When the flag is set, the password is cut at its first null character before it
                // is used.
                if (preferences.getBoolean("sdk_trimmed_passcode", false)) {
                    AppLogger.debugWithTag(logTag, "Using trimmed passcode for opening database")
                    // open the database with the password trimmed at its first null character
                    password = ArrayUtils.trimAtNull(password)
                }

                try {
                    val utf8Bytes = toUtf8Bytes(password)
                    // The UTF-8 copy of the password is handed to secureBytes with 100, as the
                    // other key buffers here are.
                    secureBytes(utf8Bytes, 100)

                    // The salt comes from the first 16 bytes of the existing awsdk.db file, so the
                    // derived key matches that file.
                    val rawKey = deriveRawKey(utf8Bytes, readDatabaseSalt(), sqlCipherVersion)
                    val sqlCipherKey = toSqlCipherKey(rawKey)
                    // The derived key is saved only after it is shown to open the database; if it
                    // does not, the old password is returned and no raw key is stored, so the next
                    // call tries the migration again.
                    if (canOpenDatabase(sqlCipherKey)) {
                        saveRawKey(rawKey)
                    } else {
                        return password
                    }
                    return sqlCipherKey
                } catch (e: Exception) {
                    ReportAdapterUtils.reportPreferenceErrors(context, PreferenceErrorListener.PreferenceErrorCode.SQLCIPHER_RAW_KEY_PASSCODE, "Failed to open database using raw key reverting back to using old SDK db password if exists")
                    AppLogger.warnWithTag(logTag, "Database migrating to rawkey was not successful using old key if exists")
                    // On any failure a non-empty old password is still returned for opening; only
                    // an empty one falls through to creating a new raw key.
                    if (password.isNotEmpty()) {
                        return password
                    } else {
                        ReportAdapterUtils.reportPreferenceErrors(context, PreferenceErrorListener.PreferenceErrorCode.SQLCIPHER_RAW_KEY_PASSCODE, "Old SDK db password is empty, creating and storing new one.")
                        AppLogger.warnWithTag(logTag, "Creating and storing new raw key, old one was empty.")
                    }
                }
            } else {
                AppLogger.debugWithTag(logTag, "No database found creating new raw key")
            }
            return createRawKey()
        } else {
            AppLogger.debugWithTag(logTag, "rawkey exists using it to open database ")
            return toSqlCipherKey(key)
        }
    }

    @Throws(IOException::class)
    @VisibleForTesting
    open fun readDatabaseSalt(): ByteArray {
        FileInputStream(context.getDatabasePath("awsdk.db")).use { i ->
            val salt = ByteArray(16)
            // A single read call may return fewer than 16 bytes; the rest of salt then stays zero.
            i.read(salt)
            return salt
        }
    }

    /**
     * Generates 32 random bytes to be used as a raw SQLCipher key.
     */
    @VisibleForTesting
    open fun generateRawKey(): ByteArray {
        // Produces 32 random bytes, which toSqlCipherKey turns into 64 hex characters.
        val rawKey = RandomGenerator.generateRandomBytesWithInit(context, 32.toByte())
        secureBytes(rawKey, 100)
        return rawKey
    }

    /**
     * Reads the wrapped raw key from the content provider and unwraps it.
     */
    @VisibleForTesting
    open fun readRawKeyFromProvider(context: Context): ByteArray? {
        context.contentResolver.query(rawKeyUri, null, null, null, null)?.use {
            // An empty result gives null, meaning no raw key has been stored yet; a null cursor
            // also gives null.
            it.moveToFirst()
            if (it.count == 0) {
                return@readRawKeyFromProvider null
            }

            // The stored value is Base64 text of the wrapped key; it must be unwrapped with the
            // SDK key manager before use.
            val rawKey = Base64.decode(it.getString(it.getColumnIndex("key")), Base64.DEFAULT)
            with(SdkContextHolder.getSdkContext()) {
                val unwrappedKey = getKeyManager().decryptPayload(rawKey)
                secureBytes(unwrappedKey, 100)
                if (unwrappedKey == null) {
                    // A key that is present but cannot be unwrapped throws instead of returning
                    // null, so the caller does not create a new key over it.
                    throw RuntimeException("Read key from database failed. Unwrapping key returns null")
                } else {
                    return@readRawKeyFromProvider unwrappedKey
                }
            }
        }
        return null
    }

    @VisibleForTesting
    open fun saveRawKey(rawKey: ByteArray) {
        with(SdkContextHolder.getSdkContext()) {
            // Only the wrapped form of the key is written; a null wrap result aborts with an
            // exception before anything is inserted.
            val wrappedKey = getKeyManager().encryptPayload(rawKey)
                ?: throw RuntimeException("Save to database failed. Wrap key returns null.")

            val values = ContentValues().apply {
                put("key", Base64.encodeToString(wrappedKey, Base64.DEFAULT))
                put("timestamp", System.currentTimeMillis())
            }

            context.contentResolver.insert(rawKeyUri, values)
            AppLogger.debugWithTag(logTag, "saving raw key to db")
            ReportAdapterUtils.reportPreferenceErrors(context, PreferenceErrorListener.PreferenceErrorCode.DB_PASSWORD_GENERATED, "RawKey for SQLCipher is saved")
        }
    }

    /**
     * Generates a new raw key and stores it in the database.
     */
    @VisibleForTesting
    open fun createRawKey(): CharArray? {
        val rawKey = generateRawKey()
        saveRawKey(rawKey)
        return toSqlCipherKey(rawKey)
    }

    @VisibleForTesting
    open fun databaseExists(): Boolean = context.getDatabasePath("awsdk.db").exists()

    /**
     * Derive rawkey based on passcode, salt and SQLCipher version number.
     */
    @VisibleForTesting
    open fun deriveRawKey(password: ByteArray, salt: ByteArray, version: Int): ByteArray {
        if (ArrayUtils.isEmpty(password)) {
            throw RuntimeException("Key derivation failed. Key is empty")
        }

        val util = OpenSSLCryptUtil.getInstance()
            ?: throw RuntimeException("Failed to get an instance of OpenSSLCryptUtil")
        // Iteration counts follow the SQLCipher defaults for each major version; any version other
        // than 3 or 4 fails.
        val encKey = when (version) {
            3 -> util.deriveKeyV3(password, salt, 64000) // default hmac iteration is 64000 for sqlcipher v3
            4 -> util.deriveKeyV4(password, salt, 256000) // default kdf iteration is 256000 for sqlcipher v4
            else -> throw RuntimeException("Key derivation failed. Version number not supported")
        }

        if (encKey.isEmpty()) throw RuntimeException("Failed to derive pass code to raw key.")
        else return encKey
    }

    @VisibleForTesting
    open fun toSqlCipherKey(rawKey: ByteArray): CharArray {
        // Hex encoded, surrounded by x'***'
        val hexKey = "x\'" + Hex.bytesToStringUppercase(rawKey) + "\'"
        val rawCipherKey = hexKey.toCharArray()
        secureChars(rawCipherKey, 100)
        return rawCipherKey
    }

    @VisibleForTesting
    open fun toUtf8Bytes(data: CharArray): ByteArray {
        // this is a copy of data. It should be cleared after use
        val charBuf = CharBuffer.wrap(data)
        // Encoding copies the chars into a new buffer; the returned array is a further copy, so
        // the caller owns it.
        val byteBuff = Charset.forName("UTF-8").encode(charBuf)
        val utfBytes = ByteArray(byteBuff.limit())
        byteBuff[utfBytes]
        return utfBytes
    }

    /**
     * Attempts to open the database using rawKey
     *
     * @return true if rawKey opens db successfully otherwise false
     */
    @VisibleForTesting
    open fun canOpenDatabase(rawKey: CharArray): Boolean {
        // A database that opens is closed again at once; this only tests the key.
        val helper = SdkDatabaseHelper(context, SdkDatabaseHelper.CipherHook())
        val success = IcuDatabaseOpener.openDatabase(context, helper, rawKey) != null
        helper.close()
        AppLogger.debugWithTag(logTag, "Opening sqlcipher database using raw key $success")
        return success
    }

    /**
     * Returns the currently stored password to open the sdk database.
     */
    @get:VisibleForTesting
    open val sdkDbPassword: CharArray
        get() = ComplianceTasks(
            context,
            context.getSharedPreferences("awsdk_preferences", Context.MODE_PRIVATE)
        ).password

    @VisibleForTesting
    open fun getSqlCipherVersion(): Int {
        val pref = context.getSharedPreferences("awsdk_preferences", Context.MODE_PRIVATE)
        // Defaults to SQLCipher version 3 when no version has been recorded.
        return pref.getInt("awsdk.db_sqlcipher_version", 3)
    }
}
