package com.vmware.xsw.settings.providers.i

import android.content.Context
import android.security.KeyPairGeneratorSpec
import java.math.BigInteger
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.util.Calendar
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.security.auth.x500.X500Principal

/**
 * Keeps EncryptedPrefs' AES key wrapped with an RSA key pair held in the Android Keystore, the
 * store available below Android M where EncryptedPrefs is used.
 */
internal object KeyWrapper {
    private const val KEYSTORE = "AndroidKeyStore"
    private const val ALIAS = "com.vmware.xsw.settings.providers.EncryptedPreferencesProvider.wrapper"
    private const val TRANSFORMATION = "RSA/ECB/PKCS1Padding"

    /**
     * Each call makes a new 256-bit AES key.
     */
    fun generateKey(): SecretKey = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()

    fun wrapKey(context: Context, key: SecretKey): ByteArray {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.WRAP_MODE, keyPair(context).public)
        return cipher.wrap(key)
    }

    /**
     * Unwrapping works only with the pair that wrapped the key. If the alias is gone, keyPair
     * makes a new pair and unwrap throws.
     */
    fun unwrapKey(context: Context, wrapped: ByteArray): SecretKey {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.UNWRAP_MODE, keyPair(context).private)
        return cipher.unwrap(wrapped, "AES", Cipher.SECRET_KEY) as SecretKey
    }

    // The pair is created on first use and read back from the keystore afterwards.
    private fun keyPair(context: Context): KeyPair {
        // AndroidKeyStore must be loaded with a null parameter before it can be queried.
        val keyStore = KeyStore.getInstance(KEYSTORE).apply { load(null) }
        if (keyStore.containsAlias(ALIAS)) {
            // This cast throws ClassCastException if the alias holds anything other than a
            // private-key entry.
            val entry = keyStore.getEntry(ALIAS, null) as KeyStore.PrivateKeyEntry
            return KeyPair(entry.certificate.publicKey, entry.privateKey)
        }
        // The certificate is self-signed with serial 1 and is valid from now for 30 years.
        val end = Calendar.getInstance().apply { add(Calendar.YEAR, 30) }
        @Suppress("DEPRECATION")
        val spec = KeyPairGeneratorSpec.Builder(context).setAlias(ALIAS)
            .setSubject(X500Principal("CN=$ALIAS")).setSerialNumber(BigInteger.ONE)
            .setStartDate(Calendar.getInstance().time).setEndDate(end.time).build()
        return KeyPairGenerator.getInstance("RSA", KEYSTORE).apply { initialize(spec) }.generateKeyPair()
    }
}
