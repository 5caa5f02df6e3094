package com.lanrilor.crypto

import android.annotation.SuppressLint
import com.lanrilor.util.AppLogger
import java.nio.ByteBuffer
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.Key
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.GCMParameterSpec

/**
 * Implementation of AES encryption and decryption using GCM mode.
 * See [SDKAndroidKeystore] for how the key can be retrieved.
 */
class AesGcmCipher {

    companion object {
        /**
         * Decrypt a given ciphertext blob. The input is expected to contain a header of 8 bytes, a byte containing
         * the iv length, a byte containing the length of the tag, then the iv and finally the ciphertext with the
         * tag appended. The format is:
         * 8-byte-header | 1-byte IV length | 1-byte tag length | IV | ciphertext with tag
         *
         * @param cipherTextWithHeaders ciphertext blob of format above
         * @param key key to use for decryption
         * @return plain text contents, or null if decryption fails
         */
        @JvmStatic
        @SuppressLint("NewApi")
        fun decrypt(cipherTextWithHeaders: ByteArray, key: Key): ByteArray? {
            var clearText: ByteArray? = null
            try {
                // A new Cipher on every call, because Cipher instances are not thread safe.
                val cipher = Cipher.getInstance("AES/GCM/NoPadding")

                // Both length bytes are signed; a value above 127 reads as negative, making the
                // array allocation or the GCM spec fail with an exception that is logged below.
                val ivLength = cipherTextWithHeaders[header.size]
                val tagLength = cipherTextWithHeaders[header.size + 1]
                val iv = ByteArray(ivLength.toInt())
                System.arraycopy(cipherTextWithHeaders, header.size + 2, iv, 0, ivLength.toInt())

                // GCMParameterSpec wants the tag length in bits, so a 16 byte tag gives 128.
                cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(tagLength * 8, iv))

                // Everything after the IV is handed to the cipher, because GCM expects the tag
                // appended to the ciphertext. Example: a 12 byte IV and a 50 byte blob leave 50 -
                // (8 + 2 + 12) = 28 bytes.
                val strippedCipherText =
                    ByteArray(cipherTextWithHeaders.size - (header.size + 1 + 1 + ivLength))
                System.arraycopy(
                    cipherTextWithHeaders,
                    header.size + 1 + 1 + ivLength,
                    strippedCipherText,
                    0,
                    cipherTextWithHeaders.size - (header.size + 1 + 1 + ivLength)
                )
                // A tag mismatch raises AEADBadTagException, a BadPaddingException, so tampered or
                // wrong-key input logs and returns null.
                clearText = cipher.doFinal(strippedCipherText)
            } catch (ex: NoSuchAlgorithmException) {
                AppLogger.errorWithTagAndThrowable(
                    TAG,
                    "Error decrypting cipher text",
                    ex
                )
            } catch (ex: NoSuchPaddingException) {
                AppLogger.errorWithTagAndThrowable(
                    TAG,
                    "Error decrypting cipher text",
                    ex
                )
            } catch (ex: InvalidKeyException) {
                AppLogger.errorWithTagAndThrowable(
                    TAG,
                    "Error decrypting cipher text",
                    ex
                )
            } catch (ex: InvalidAlgorithmParameterException) {
                AppLogger.errorWithTagAndThrowable(
                    TAG,
                    "Error decrypting cipher text",
                    ex
                )
            } catch (ex: IllegalBlockSizeException) {
                AppLogger.errorWithTagAndThrowable(
                    TAG,
                    "Error decrypting cipher text",
                    ex
                )
            } catch (ex: BadPaddingException) {
                AppLogger.errorWithTagAndThrowable(
                    TAG,
                    "Error decrypting cipher text",
                    ex
                )
            } catch (ex: IndexOutOfBoundsException) {
                AppLogger.errorWithTagAndThrowable(
                    TAG,
                    "Error decrypting cipher text",
                    ex
                )
            } catch (ex: NegativeArraySizeException) {
                AppLogger.errorWithTagAndThrowable(
                    TAG,
                    "Error decrypting cipher text",
                    ex
                )
            } catch (ex: IllegalArgumentException) {
                AppLogger.errorWithTagAndThrowable(
                    TAG,
                    "Error decrypting cipher text",
                    ex
                )
            }
            return clearText
        }

        /**
         * Encrypt a given plaintext using given key. The text is encrypted using GCM mode.
         * The encrypted output will contain the following fields:
         * 8-byte-header | 1-byte IV length | 1-byte tag length | IV | ciphertext with tag
         *
         * @param plainText plain text to encrypt
         * @param key key to use for encryption
         * @return encrypted text contents, or null if encryption fails
         */
        @JvmStatic
        @SuppressLint("NewApi")
        fun encrypt(plainText: ByteArray, key: Key): ByteArray? {
            var cipherTextWithHeader: ByteArray? = null
            try {
                val cipher = Cipher.getInstance("AES/GCM/NoPadding")
                // No IV is supplied, so the provider picks a fresh one, read back from cipher.iv
                // for the blob.
                cipher.init(Cipher.ENCRYPT_MODE, key)

                val cipherText = cipher.doFinal(plainText)

                // Capacity equals the exact sum of the fields written below, so array() returns
                // the full blob without trailing zeros.
                val cipherWithHeader =
                    ByteBuffer.allocate(header.size + 1 + 1 + cipher.iv.size + cipherText.size)

                cipherWithHeader.put(header)
                cipherWithHeader.put(cipher.iv.size.toByte())
                // doFinal output is ciphertext plus tag and GCM adds no padding, so the size
                // difference is the tag length, e.g. 16 for a 128 bit tag.
                cipherWithHeader.put((cipherText.size - plainText.size).toByte())
                cipherWithHeader.put(cipher.iv)
                cipherWithHeader.put(cipherText)

                cipherTextWithHeader = cipherWithHeader.array()
            } catch (ex: NoSuchAlgorithmException) {
                AppLogger.errorWithTagAndThrowable(
                    TAG,
                    "Error encrypting plain text",
                    ex
                )
            } catch (ex: NoSuchPaddingException) {
                AppLogger.errorWithTagAndThrowable(
                    TAG, "Error encrypting plain text",
                    ex
                )
            } catch (ex: InvalidKeyException) {
                AppLogger.errorWithTagAndThrowable(
                    TAG, "Error encrypting plain text",
                    ex
                )
            } catch (ex: IllegalBlockSizeException) {
                AppLogger.errorWithTagAndThrowable(
                    TAG, "Error encrypting plain text",
                    ex
                )
            } catch (ex: BadPaddingException) {
                AppLogger.errorWithTagAndThrowable(
                    TAG, "Error encrypting plain text",
                    ex
                )
            }
            return cipherTextWithHeader
        }
    }
}
