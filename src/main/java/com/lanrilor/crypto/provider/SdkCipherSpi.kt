/*
 * Implements a JCA cipher engine that works only through a single-shot doFinal(input, offset,
 * length), passing the selected bytes to the SDK encryption manager that it fetches through Koin.
 * The init overloads only record the operation mode, and key, parameters and random source go
 * unused. The recorded mode decides at doFinal time whether to encrypt or decrypt, and the SDK
 * context must have left IDLE before that call. The size, IV and parameter queries, both update
 * forms and the output-buffer doFinal throw UnsupportedOperationException.
 */
package com.lanrilor.crypto.provider

import com.lanrilor.sdk.context.SDKContext
import org.koin.core.KoinComponent
import org.koin.core.get
import java.security.AlgorithmParameters
import java.security.Key
import java.security.SecureRandom
import java.security.spec.AlgorithmParameterSpec
import javax.crypto.Cipher
import javax.crypto.CipherSpi
import javax.crypto.NoSuchPaddingException

/**
 * [SdkCipherSpi] acts as a bridge between SDK apis and the consumer app.
 */
class SdkCipherSpi : CipherSpi(), KoinComponent {
    private val errorMessage = "Operation is not supported"
    /**
     * Defaults to ENCRYPT_MODE, so a doFinal before any init encrypts.
     */
    private var mode: Int = Cipher.ENCRYPT_MODE


    override fun engineGetBlockSize(): Int {
        throw UnsupportedOperationException(errorMessage)
    }

    override fun engineGetIV(): ByteArray? {
        throw UnsupportedOperationException(errorMessage)
    }

    override fun engineGetOutputSize(inputLen: Int): Int {
        throw UnsupportedOperationException(errorMessage)
    }

    override fun engineGetParameters(): AlgorithmParameters? {
        throw UnsupportedOperationException(errorMessage)
    }

    /**
     * Mode names are accepted and ignored.
     */
    override fun engineSetMode(modeName: String?) {

    }

    @Throws(NoSuchPaddingException::class)
    override fun engineSetPadding(padding: String?) {
        // Throws for every padding value, including null.
        throw NoSuchPaddingException(errorMessage)
    }

    override fun engineInit(opmode: Int, key: Key?, params: AlgorithmParameters?, random: SecureRandom?) {
        mode = opmode
    }

    override fun engineInit(opmode: Int, key: Key?, random: SecureRandom?) {
        mode = opmode
    }

    override fun engineInit(opmode: Int, key: Key?, params: AlgorithmParameterSpec?, random: SecureRandom?) {
        mode = opmode
    }

    override fun engineUpdate(input: ByteArray, inputOffset: Int, inputLen: Int, output: ByteArray, outputOffset: Int): Int {
        throw UnsupportedOperationException("Update is not supported. Used doFinal instead")
    }

    override fun engineUpdate(input: ByteArray, inputOffset: Int, inputLen: Int): ByteArray? {
        throw UnsupportedOperationException("Update is not supported. Used doFinal instead")
    }

    override fun engineDoFinal(input: ByteArray, inputOffset: Int, inputLen: Int, output: ByteArray, outputOffset: Int): Int {
        throw UnsupportedOperationException("Update is not supported. Used doFinal(ByteArray): ByteArray instead")
    }

    override fun engineDoFinal(input: ByteArray?, offset: Int, length: Int): ByteArray? {
        val sdkContext = get<SDKContext>()
        // Throws IllegalStateException while the SDK is IDLE, before the input is looked at, so
        // null or empty input fails in that state too.
        check(sdkContext.getCurrentState() != SDKContext.State.IDLE)

        // Null input yields null instead of an exception.
        input ?: return null

        // An empty array returns an empty result without reaching the encryption manager.
        if (input.isEmpty())  {
            return "".toByteArray()
        }

        // Any other mode, such as WRAP_MODE, falls to the else branch and throws.
        return when(mode) {

            Cipher.ENCRYPT_MODE -> {
                // copyOfRange takes bytes from offset up to offset + length, so offset 2 and
                // length 3 sends bytes 2, 3 and 4, and a range past the array end throws.
                get<SDKContext>().getEncryptionManager().encrypt(input.copyOfRange(offset, offset + length))
            }
            Cipher.DECRYPT_MODE -> {
                get<SDKContext>().getEncryptionManager().decrypt(input.copyOfRange(offset, offset + length))
            }
            else -> throw UnsupportedOperationException("Cipher mode is not supported")
        }
    }

}
