/*
 * Implements SharedPreferences over a plain preferences file, storing each entry under the Base64
 * SHA-256 digest of its key and each value as Base64 AES/GCM cipher text. Editor puts turn every
 * type into a string, encrypt it and batch it in one underlying editor, while getters read,
 * decrypt, then parse. The AES key is loaded or created lazily and kept in the same file, passed
 * through KeyWrapper, under the digest of a reserved name that callers may not use.
 */
package com.vmware.xsw.settings.providers.i

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.util.Base64
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.spec.AlgorithmParameterSpec
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.IvParameterSpec

/**
 * SharedPreferences that stores SHA-256 digests of the keys and AES/GCM encrypted values.
 * The secret key itself is stored wrapped under a reserved key.
 */
internal class EncryptedPrefs(appContext: Context) : SharedPreferences {

  private val context = appContext
  private val delegate: SharedPreferences =
          appContext.getSharedPreferences(
                  "com.vmware.xsw.settings.providers.EncryptedPreferencesProvider",
                  0)

  /**
   * Lazy, so the key is read or generated only at the first encryption or decryption; contains and
   * remove never need it.
   */
  private val secretKeyHolder = lazy { loadOrCreateSecretKey(context) }
  private val secretKey get() = secretKeyHolder.value
  private val randomHolder = lazy { SecureRandom() }
  private val randomness get() = randomHolder.value

  override fun contains(key: String): Boolean {
    return delegate.contains(digestKey(key))
  }

  override fun edit(): SharedPreferences.Editor {
    return EditorWrapper()
  }

  override fun getAll(): Map<String, *> {
    throw UnsupportedOperationException()
  }

  override fun getBoolean(key: String, defValue: Boolean): Boolean {
    // toBoolean gives false for any text but "true" (in any case), while toFloat, toInt and toLong
    // throw NumberFormatException on text they can't parse.
    return getTyped(key, defValue, String::toBoolean)
  }

  override fun getFloat(key: String, defValue: Float): Float {
    return getTyped(key, defValue, String::toFloat)
  }

  override fun getInt(key: String, defValue: Int): Int {
    return getTyped(key, defValue, String::toInt)
  }

  override fun getLong(key: String, defValue: Long): Long {
    return getTyped(key, defValue, String::toLong)
  }

  override fun getString(key: String, defValue: String?): String? {
    return getTyped(key, defValue) { it }
  }

  override fun getStringSet(key: String, defValue: MutableSet<String>?): MutableSet<String> {
    throw UnsupportedOperationException()
  }

  override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
    throw UnsupportedOperationException()
  }

  override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
    throw UnsupportedOperationException()
  }

  inner class EditorWrapper : SharedPreferences.Editor {

    override fun apply() {
      delegate.apply()
    }

    override fun clear(): SharedPreferences.Editor {
      // Editors apply clear before their puts, so re-adding the wrapped key keeps it on disk;
      // without it, a later process would create a new key and fail to decrypt values written
      // after the clear.
      delegate.clear()
      // keep the wrapped secret key after clearing
      storeSecretKey(delegate)
      return this
    }

    override fun commit(): Boolean {
      return delegate.commit()
    }

    override fun putBoolean(
            key: String,
            value: Boolean
    ): SharedPreferences.Editor {
      putString(key, value.toString())
      return this
    }

    override fun putFloat(
            key: String,
            value: Float
    ): SharedPreferences.Editor {
      putString(key, value.toString())
      return this
    }

    override fun putInt(key: String, value: Int): SharedPreferences.Editor {
      putString(key, value.toString())
      return this
    }

    override fun putLong(key: String, value: Long): SharedPreferences.Editor {
      putString(key, value.toString())
      return this
    }

    override fun putString(
            key: String,
            value: String?
    ): SharedPreferences.Editor {
      // Blocks the reserved name, whose digest is the entry that holds the wrapped key.
      failIfKeyIsReserved(key)
      putOrRemove(key, value)
      return this
    }

    override fun putStringSet(
            key: String,
            value: MutableSet<String>?
    ): SharedPreferences.Editor {
      throw UnsupportedOperationException()
    }

    override fun remove(key: String): SharedPreferences.Editor {
      failIfKeyIsReserved(key)
      delegate.remove(digestKey(key))
      return this
    }

    private fun putOrRemove(key: String, value: String?) {
      if (value != null) {
        delegate.putString(digestKey(key), encryptString(value))
      } else {
        // A null value deletes the entry, as putString(key, null) does in SharedPreferences.
        remove(key)
      }
    }

    /**
     * Created once per wrapper, so puts and removes are batched until apply or commit is called on
     * this wrapper.
     */
    private val delegate: SharedPreferences.Editor = this@EncryptedPrefs.delegate.edit()

  }

  private fun <T> getTyped(key: String, defValue: T, transform: (String) -> T?): T {
    failIfKeyIsReserved(key)
    // A missing entry returns defValue; a stored one that fails to decrypt throws from the cipher
    // instead of falling back to defValue.
    val rawValue = delegate.getString(digestKey(key), null)
    if (rawValue != null) {
      val typedValue = transform(decryptString(rawValue))
      if (typedValue != null) {
        return typedValue
      }
    }
    return defValue
  }

  private fun failIfKeyIsReserved(key: String) {
    require(key != "com.vmware.xsw.settings.providers.EncryptedPreferencesProvider.key") { "$key is a reserved key" }
  }

  /**
   * A 32-byte digest always encodes to 44 Base64 characters, so every stored name has the same
   * length.
   */
  private fun digestKey(key: String): String {
    return Base64.encodeToString(
            MessageDigest.getInstance("SHA-256").digest(key.toByteArray()),
            Base64.NO_WRAP
    )
  }

  // Result is Base64 of the 12-byte IV followed by the cipher text.
  private fun encryptString(value: String): String {
    // A fresh random IV per call makes equal values encrypt differently. Example: "42" is 2 bytes
    // and GCM adds a 16-byte tag, so the buffer holds 12 + 18 = 30 bytes.
    val iv = ByteArray(12)
    randomness.nextBytes(iv)
    val cipher = Cipher.getInstance("AES/GCM/NoPadding")
    cipher.init(Cipher.ENCRYPT_MODE, secretKey, createParameterSpec(iv))
    val encrypted = cipher.doFinal(value.toByteArray())
    val comprised = ByteBuffer.allocate(iv.size + encrypted.size)
    comprised.put(iv)
    comprised.put(encrypted)
    val byteArray = comprised.array()
    return Base64.encodeToString(byteArray, Base64.DEFAULT)
  }

  private fun decryptString(value: String): String {
    // Splits the layout encryptString writes: 12 bytes of IV, then cipher text and tag; doFinal
    // checks the tag and throws if the data or key don't match.
    val byteBuffer = ByteBuffer.wrap(Base64.decode(value, Base64.DEFAULT))
    val iv = ByteArray(12)
    byteBuffer.get(iv)
    val encrypted = ByteArray(byteBuffer.remaining())
    byteBuffer.get(encrypted)
    val cipher = Cipher.getInstance("AES/GCM/NoPadding")
    cipher.init(Cipher.DECRYPT_MODE, secretKey, createParameterSpec(iv))
    return String(cipher.doFinal(encrypted))
  }

  private fun createParameterSpec(iv: ByteArray): AlgorithmParameterSpec {
    // GCMParameterSpec sets the 128-bit tag that adds 16 bytes to each cipher text; below Lollipop
    // only the IV is passed.
    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      IvParameterSpec(iv)
    } else {
      GCMParameterSpec(128, iv)
    }
  }

  @SuppressLint("ApplySharedPref")
  private fun loadOrCreateSecretKey(context: Context): SecretKey {
    val secretKeyknownAs = digestKey("com.vmware.xsw.settings.providers.EncryptedPreferencesProvider.key")
    return if (delegate.contains(secretKeyknownAs)) {
      val encoded = Base64.decode(delegate.getString(secretKeyknownAs, ""), Base64.DEFAULT)
      KeyWrapper.unwrapKey(context, encoded)
    } else {
      val key = KeyWrapper.generateKey()
      val encoded = KeyWrapper.wrapKey(context, key)
      // commit writes synchronously, so the wrapped key is stored before any value is encrypted
      // with it.
      delegate.edit().putString(secretKeyknownAs, Base64.encodeToString(encoded, Base64.DEFAULT)).commit()
      key
    }
  }

  private fun storeSecretKey(editor: SharedPreferences.Editor) {
    // Re-wraps the key already in use rather than a new one, so values written after clear stay
    // readable.
    val encoded = KeyWrapper.wrapKey(context, secretKey)
    editor.putString(
            digestKey("com.vmware.xsw.settings.providers.EncryptedPreferencesProvider.key"),
            Base64.encodeToString(encoded, Base64.DEFAULT)
    )
  }
}
