package com.lanrilor.mutualtls

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import com.lanrilor.util.AppLogger
import java.security.KeyStore
import java.security.KeyStoreException

internal class KeyStoreCertificateStorage(context: Context, override val keyStore: KeyStore) : ClientCertificateStorage {
    private val contentResolver: ContentResolver
    /**
     * Null results are cached too, but nothing in this class adds to the cache, so every lookup
     * queries the provider.
     */
    private val cache: MutableMap<String, CertificateRenewalPolicy?> = HashMap<String, CertificateRenewalPolicy?>()
    private val storageUri: Uri

    init {
        contentResolver = context.contentResolver
        // The policies come from a content provider under the app's own package name, in the
        // ClientTLSAuthStorageSchema path.
        storageUri = Uri.parse("content://" + context.packageName + ".securepreferences").buildUpon()
            .appendPath("ClientTLSAuthStorageSchema").build()
    }


    /**
     * Verifies whether policy exists for given host.
     *
     * @param host used to look up the policy
     *
     * @return certificate renewal info upon success; null if policy is not found for given host.
     */
    override fun getRotationPolicy(host: String): CertificateRenewalPolicy? {
        if (cache.containsKey(host))
            return cache.get(host)
        val selection = "alias=?"
        val selectionArgs = arrayOf<String?>(host)
        // A null cursor throws here, and getKeyManagers catches it. Only the first matching row is
        // read.
        contentResolver.query(storageUri, null, selection, selectionArgs, null)!!.use { cursor ->
            if (cursor.moveToFirst()) {
                val builder: CertificateRenewalPolicy.Builder = CertificateRenewalPolicy.Builder()
                // The stored column name is rotateCertB4ExpMillis, which differs from the builder
                // method name.
                builder.setRotateCertBeforeExpMillis(cursor.getLong(cursor.getColumnIndex("rotateCertB4ExpMillis")))
                builder.setMinCertValidityPeriodMillis(cursor.getLong(cursor.getColumnIndex("minCertValidityPeriodMillis")))
                builder.setRotatePercentage(cursor.getInt(cursor.getColumnIndex("rotatePercentage")))
                return builder.build()
            }
            return null
        }
    }

    /**
     * getEntryAlias attempts to verify whether a certificate exists for a given host.
     *
     * @param host used to build the key alias
     *
     * @return String; identifying the key entry; null if no key entry is found for given host.
     */
    override fun getEntryAlias(host: String): String? {
        val alias = buildKeyAlias(host)
        return try {
            // Only key entries count. An alias that holds nothing but a trusted certificate is
            // reported as absent.
            if (keyStore.containsAlias(alias) && keyStore.isKeyEntry(alias))
                alias else null
        } catch (keyStoreException: KeyStoreException) {
            AppLogger.errorWithTag(TAG, "getEntryAlias: Requested key does not exists");
            return null;
        }
    }

    fun buildKeyAlias(host: String): String {
        // Aliases are namespaced with this prefix, so the host must match the stored entry
        // exactly.
        return "ws1:mtl:c:$host";
    }

    companion object {
        private val TAG: String = "f"
        private var instance: ClientCertificateStorage? = null

        @Synchronized
        @JvmStatic
        @Throws(IllegalStateException::class)
        fun obtain(context: Context): ClientCertificateStorage {
            if (instance == null) {
                try {
                    // load(null) is how the AndroidKeyStore provider is initialised; it takes no
                    // stream and no password.
                    val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { this.load(null) }
                    instance = KeyStoreCertificateStorage(context, keyStore)
                } catch (e: Exception) {
                    AppLogger.errorWithTagAndThrowable(TAG, "getKeyStore: Error loading Keystore", e)
                    // Failures are rethrown as ClientTLSCertificateStorageException, and instance
                    // stays null, so the next call tries again.
                    throw ClientTLSCertificateStorageException(e.message ?: "Error loading Keystore")
                }
            }
            return instance!!;
        }
    }
}
