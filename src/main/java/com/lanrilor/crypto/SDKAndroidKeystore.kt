package com.lanrilor.crypto

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyInfo
import android.security.keystore.KeyProperties
import com.lanrilor.storage.PreferenceErrorListener
import com.lanrilor.util.AppLogger
import com.lanrilor.util.ReportAdapterUtils
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import java.security.spec.InvalidKeySpecException
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 *  A wrapper for the Android Keystore system to handle symmetric key generation & retrieval.
 *
 *
 * This class provides a simplified interface for:
 *   1. Creating or retrieving symmetric encryption keys using the Android Keystore provider.
 *   2. Handling exceptions related to Keystore operations.
 */
open class SDKAndroidKeystore private constructor(private val context: Context) {

    /**
     * Assigned only by loadKeyStore on the background job; every reader calls blockTillInit first.
     */
    private lateinit var keystore: KeyStore

    /** The failure of loadKeyStore, rethrown to each reader by blockTillInit. */
    private var initError: SDKAndroidKeystoreException? = null

    //Job to watch for if Keystore init is complete.
    private val initJob = CoroutineScope(Dispatchers.Default).launch {
        try { loadKeyStore() } catch (e: SDKAndroidKeystoreException) { initError = e }
    }

    companion object {
        private var instance: SDKAndroidKeystore? = null
        /**
         * obtain an instance of SessionKeyStore
         *
         * @param context to construct the store.
         * @return an instance of SessionKeyStore
         */
    @JvmStatic
    @Throws(SDKAndroidKeystoreException::class)
    fun obtain(context: Context): SDKAndroidKeystore {
            // The first caller's Context is kept for the process lifetime; contexts passed on
            // later calls are ignored.
            if (instance == null) {
                // If this thread is waiting for the class lock, then there is some other thread that is
                // constructing the singleton. Then when this waiting thread acquires a lock, most likely
                // the instance field will be initialized. So double checking with an instance check handles this case.
                synchronized(SDKAndroidKeystore::class) {
                    if (instance == null) {
                        instance = SDKAndroidKeystore(context)
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * Ensures the KeyStore is initialized before performing any operations.
     *
     * When called, it checks the status of `initJob`, the job responsible for
     * initializing the KeyStore. If initialization is still in progress, the calling
     * thread is blocked until the KeyStore initialization has finished.
     *
     * If the initialization has already finished, then this does nothing, unless it failed:
     * then its SDKAndroidKeystoreException is thrown.
     */
    private fun blockTillInit() {
        if (initJob.isActive) {
            runBlocking {
                initJob.join()
            }
        }
        initError?.let { throw it }
    }

    /**
     * Initializes and loads the Android Keystore system.
     *
     * Called in a background coroutine when the '[initJob]' is launched
     *
     * @throws SDKAndroidKeystoreException If keystore initialization fails.
     */
    private fun loadKeyStore() {
        try {
            val ks = KeyStore.getInstance("AndroidKeyStore")
            // The Android keystore takes no input stream; null is the required argument for
            // loading it.
            ks.load(null)
            keystore = ks
        } catch (e: Exception) {
            when (e) {
                is KeyStoreException, is IOException, is NoSuchAlgorithmException, is CertificateException -> {
                    throw SDKAndroidKeystoreException("Failed to initialize SessionKeyStore", e)
                }
                else -> throw e
            }
        }
    }

    /**
     * Creates a symmetric AES encryption key in the Android Keystore.
     *
     * The generated key is protected by the secure hardware if supported. If not
     * supported by the hardware, fallback to using software-based storage.
     *
     * @param alias The alias for the key to be created or retrieved in Keystore.
     *
     * @throws SDKAndroidKeystoreException If key creation fails.
     */
    @Throws(SDKAndroidKeystoreException::class)
    open fun createAesKey(alias: String) {
        blockTillInit()

        val keyGenParameterSpec = android.security.keystore.KeyGenParameterSpec.Builder(
            alias,
            KeyProperties.PURPOSE_DECRYPT or KeyProperties.PURPOSE_ENCRYPT
        )
            .setKeySize(256)
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .apply {
                // StrongBox is requested only on API 28+ and only when the device reports the
                // feature.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    setIsStrongBoxBacked(getContext().packageManager.hasSystemFeature(PackageManager.FEATURE_STRONGBOX_KEYSTORE))
                }
            }

        try {
            val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
            keyGenerator.init(keyGenParameterSpec.build())
            generateKey(keyGenerator)
        } catch (e: Exception) {
            when (e) {
                is KeyStoreException, is NoSuchAlgorithmException -> throw SDKAndroidKeystoreException(
                    "Failed to store key in AndroidKeyStore",
                    e
                )

                else -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        // The builder is reused, so this only turns off StrongBox and keeps the
                        // other key settings.
                        keyGenParameterSpec.setIsStrongBoxBacked(false)
                        try {
                            val keyGenerator = KeyGenerator.getInstance(
                                KeyProperties.KEY_ALGORITHM_AES,
                                "AndroidKeyStore"
                            )
                            keyGenerator.init(keyGenParameterSpec.build())
                            generateKey(keyGenerator)
                        } catch (se: Exception) {
                            rethrowAsKeystoreException(se)
                        }
                    } else {
                        throw e
                    }
                }
            }
        }
    }

    /**
     * Creates an AES key which requires user authentication for usage and is invalidated
     * when a new biometric is enrolled.
     * @param keyAlias the alias of the key to be created
     */
    @Throws(
        SDKAndroidKeystoreException::class,
        InvalidAlgorithmParameterException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class
    )
    /**
     * Unlike the other operations, this does not wait for keystore loading, since it goes only
     * through KeyGenerator.
     */
    open fun generateAuthBoundKey(keyAlias: String) {
        KeyGenParameterSpec.Builder(
            keyAlias,
            KeyProperties.PURPOSE_DECRYPT or KeyProperties.PURPOSE_ENCRYPT
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .setUserAuthenticationRequired(true)
            .setInvalidatedByBiometricEnrollment(true)
            .also {
                try {
                    val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
                    keyGenerator.init(it.build())
                    generateKey(keyGenerator)
                } catch (re: Exception) {
                    when (re) {
                        is KeyStoreException, is NoSuchAlgorithmException -> throw SDKAndroidKeystoreException(
                            "Failed to store key in AndroidKeyStore",
                            re
                        )

                        else -> throw re
                    }
                }
            }
    }

    /**
     * Deletes a symmetric key from the Keystore based on its alias.
     *
     * @param alias The alias of the key to be deleted.
     *
     * @throws SDKAndroidKeystoreException If deletion fails.
     */
    @Throws(SDKAndroidKeystoreException::class)
    open fun deleteKey(alias: String) {
        blockTillInit()

        try {
            // Deleting an alias that does not exist is not reported as an error by the Android
            // keystore.
            keystore.deleteEntry(alias)
        } catch (e: KeyStoreException) {
            throw SDKAndroidKeystoreException("Failed to delete key entry", e)
        }
    }

    /**
     * Rethrows an exception as an Android Keystore-specific exception.
     *
     * Wraps the exception into [SDKAndroidKeystoreException] for Keystore-related errors.
     *
     * @param e The original exception to be rethrown.
     * @throws SDKAndroidKeystoreException If it's a Keystore-related error, else rethrows the original exception.
     */
    @Throws(SDKAndroidKeystoreException::class)
    open fun rethrowAsKeystoreException(e: Exception): Boolean {
        // Never returns normally: every path throws, and the Boolean return type is never
        // produced.
        when (e) {
            is KeyStoreException, is NoSuchAlgorithmException -> throw SDKAndroidKeystoreException(
                "Failed to store key in AndroidKeyStore",
                e
            )

            else -> throw e
        }
    }

    /**
     * Checks if a key with the specified alias exists in the Keystore.
     *
     * @param alias The alias of the key to check.
     * @return `true` if the key exists, `false` otherwise.
     *
     * @throws SDKAndroidKeystoreException If the check fails.
     */
    @Throws(SDKAndroidKeystoreException::class)
    open fun containsKey(alias: String): Boolean {
        blockTillInit()

        try {
            // A null password is what the Android keystore expects; a missing alias gives null,
            // hence false.
            return keystore.getKey(alias, null) != null
        } catch (e: Exception) {
            when (e) {
                is KeyStoreException, is NoSuchAlgorithmException, is UnrecoverableKeyException -> throw SDKAndroidKeystoreException(
                    "Failed to get session key from AndroidKeyStore while checking exists",
                    e
                )

                else -> throw e
            }
        }
    }

    /**
     * Generates the key with the given generator; kept as a separate method so it can be overridden.
     *
     * @param keyGenerator keyGenerator to generate the key.
     */
    @Throws(KeyStoreException::class)
    open fun generateKey(keyGenerator: KeyGenerator) {
        keyGenerator.generateKey()
    }

    /**
     * Returns the associated application context.
     *
     * @return The context used for keystore operations.
     */
    open fun getContext(): Context {
        return this.context
    }

    /**
     * Retrieves a key from the Keystore using its alias.
     *
     * @param alias The alias of the key to retrieve.
     * @return The [Key] object corresponding to the alias.
     *
     * @throws SDKAndroidKeystoreException If the key retrieval fails.
     */
    @Throws(SDKAndroidKeystoreException::class)
    open fun getKey(alias: String): Key {
        blockTillInit()

        try {
            // Returns null for a missing alias, even though the declared type is non-null, so a
            // Kotlin caller can fail later.
            return keystore.getKey(alias, null)
        } catch (e: Exception) {
            when (e) {
                is KeyStoreException, is NoSuchAlgorithmException, is UnrecoverableKeyException -> throw SDKAndroidKeystoreException(
                    "Failed to get session key from AndroidKeyStore",
                    e
                )

                else -> throw e
            }
        }
    }

    /**
     * Determines if a key is stored in secure hardware (e.g., TEE or Secure Element).
     *
     * @param alias The alias of the key to check.
     * @return `true` if the key is hardware-backed, `false` otherwise.
     *
     * @throws SDKAndroidKeystoreException If the determination fails.
     */
    @Throws(SDKAndroidKeystoreException::class)
    open fun isKeyHardwareBacked(alias: String): Boolean {
        blockTillInit()

        try {
            // A non-secret entry under this alias is treated the same as a missing key.
            val key = keystore.getKey(alias, null) as? SecretKey
            if (key == null) {
                AppLogger.warn(
                    "HWBackedKeystore",
                    "Keystore doesn't have the Key. Cannot determine if backed by device's hardware"
                )
                ReportAdapterUtils.reportPreferenceFailures(
                    getContext(),
                    PreferenceErrorListener.PreferenceErrorCode.HW_KEYSTORE_KEY_UNAVAILABLE,
                    "Keystore doesn't have the Key. Cannot determine if backed by device's hardware"
                )
                // This exception is caught below and, not being a listed type, is rethrown
                // unchanged.
                throw SDKAndroidKeystoreException("Failed to determine if device has hardware backed keystore")
            }
            // KeyInfo can only be read through a SecretKeyFactory from the AndroidKeyStore
            // provider for the key's own algorithm.
            return (SecretKeyFactory.getInstance(
                key.algorithm,
                "AndroidKeyStore"
            )
                .getKeySpec(key, KeyInfo::class.java) as KeyInfo).isInsideSecureHardware
        } catch (e: Exception) {
            when (e) {
                is KeyStoreException, is NoSuchAlgorithmException, is NoSuchProviderException, is InvalidKeySpecException, is UnrecoverableKeyException -> throw SDKAndroidKeystoreException(
                    "Failed to read key property",
                    e
                )

                else -> throw e
            }
        }
    }
}
