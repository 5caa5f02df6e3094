package com.lanrilor.crypto

import com.lanrilor.keymanagement.KeyUtils
import com.lanrilor.login.LoginApp
import com.lanrilor.sdk.context.SdkContextHolder
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/** The SDK's JCA cipher and its Android keystore keys, on the program's own start-up. */
@RunWith(RobolectricTestRunner::class)
@Config(application = LoginApp::class)
class SdkCryptoTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        LoginApp.reset()
    }

    @Test
    fun theSdkCipherSealsWithTheSessionsStoreOnlyWhileTheSdkIsOpen() {
        LoginApp.startSdk(app, LoginApp.PASSCODE_POLICY)
        val key = SecretKeySpec(ByteArray(16), "AES") // the SDK's store holds the key; this one is ignored
        val text = "secret".toByteArray()

        val sealed = Cipher.getInstance("SdkCipher").apply { init(Cipher.ENCRYPT_MODE, key) }.doFinal(text)
        assertFalse(sealed.contentEquals(text))
        // The encryption manager opens what the cipher sealed, so both use the same key from the
        // session's store.
        assertArrayEquals(text, SdkContextHolder.current().getEncryptionManager().decrypt(sealed))
        assertArrayEquals(text, Cipher.getInstance("SdkCipher").apply { init(Cipher.DECRYPT_MODE, key) }.doFinal(sealed))

        SdkContextHolder.reset() // locked: a new context, still idle
        val locked = Cipher.getInstance("SdkCipher").apply { init(Cipher.DECRYPT_MODE, key) }
        // After the reset no session is open, and doFinal throws instead of returning bytes.
        assertTrue(runCatching { locked.doFinal(sealed) }.exceptionOrNull() is IllegalStateException)
    }

    @Test
    fun thePuzzleBoxKeyIsKeptInOpenSslWhenTheAndroidKeystoreCannotLoad() {
        // The seed holds the bytes 0 to 31.
        val seed = ByteArray(32) { it.toByte() }
        // the JVM has no "AndroidKeyStore": the keystore fails to load and its wrapped copy is skipped
        assertTrue(runCatching { SDKAndroidKeystore.obtain(app).containsKey("DefInitPassword") }.exceptionOrNull() is SDKAndroidKeystoreException)

        // A 32-byte seed is kept and read back unchanged; a 16-byte one is refused.
        assertTrue(KeyUtils.storePuzzleBoxKey(seed, app))
        assertArrayEquals(seed, KeyUtils.getPuzzleBoxKey(app))
        assertFalse(KeyUtils.storePuzzleBoxKey(ByteArray(16), app))
    }
}
