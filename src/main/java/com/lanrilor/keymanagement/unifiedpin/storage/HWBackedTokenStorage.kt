/*
 * Keeps a PIN token in memory and persists its rs1 bytes in the settings preferences under
 * "EncryptedRS1", AES-GCM encrypted with the keystore key "pbe_hw_key". storeToken caches the
 * token, writes the Base64 ciphertext and hands the token to TokenNotifier for the registered
 * listeners. getToken rebuilds a token from the pin store through createCurrentToken, decrypts rs1
 * into it and caches the result. Construction first runs the reboot check, which can drop both the
 * ciphertext and the key, and then creates the key if it is absent, so ciphertext from before a
 * reboot is never decrypted. Callers reach the single instance only through obtain.
 */
package com.lanrilor.keymanagement.unifiedpin.storage

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Base64
import com.lanrilor.crypto.AesGcmCipher
import com.lanrilor.crypto.SDKAndroidKeystore
import com.lanrilor.crypto.SDKAndroidKeystoreException
import com.lanrilor.crypto.util.SecureWiper
import com.lanrilor.keymanagement.unifiedpin.token.UnifiedPinComponents
import com.lanrilor.sdk.context.SdkContextHolder
import com.lanrilor.storage.PreferenceErrorListener
import com.lanrilor.util.AppLogger
import com.lanrilor.util.ArrayUtils
import com.lanrilor.util.ReportAdapterUtils
import com.lanrilor.util.StringUtils
import java.security.Key
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * The constructor is private, so obtain is the only way to get an instance.
 */
class HWBackedTokenStorage private constructor(
  private val context: Context,
  looper: Looper
) : TokenCache {

  @SuppressLint("StaticFieldLeak")
  companion object {
    /**
     * Set once by obtain and never cleared.
     */
    private var instance: HWBackedTokenStorage? = null
    @JvmStatic
    @Throws(SDKAndroidKeystoreException::class)
    fun obtain(context: Context, looper: Looper): HWBackedTokenStorage {
      // The outer check skips the lock once the instance exists, and the inner check stops a
      // thread that waited on the lock from building a second instance.
      if (instance == null) {
        synchronized(HWBackedTokenStorage::class) {
          if (instance == null) {
            // The application context is kept, not the caller's; the context and looper passed to
            // any later call of obtain are ignored.
            val appContext = context.applicationContext
            instance = HWBackedTokenStorage(appContext, looper)
          }
        }
      }
      return instance!!
    }
  }


  private val keystore = SDKAndroidKeystore.obtain(context)

  /**
   * Listeners are reached through TokenNotifier, which is given a Handler on the looper passed to
   * obtain.
   */
  private val notifier = TokenNotifier(Handler(looper), this)

  /**
   * Null means nothing is cached; hasCachedToken and hasStoredToken both read this.
   */
  private var token: PinToken? = null

  private val prefs = SdkContextHolder.getInstance().settingsPreferences

  /**
   * Milliseconds of drift allowed between two computed boot times before a reboot is assumed.
   */
  private val bootTimeTolerance = 5000
  init {

    // Must run before the key check below, so a key deleted by the reboot check is recreated fresh
    // in the same init.
    invalidateIfRebooted()

    if (!keystore.containsKey("pbe_hw_key")) {
      keystore.createAesKey("pbe_hw_key")
    }
  }

  override fun hasCachedToken(): Boolean {
    return token != null
  }

  override fun resetCachedToken() {
    token = null
  }

  /**
   * Returns true without reading or changing anything.
   */
  override fun retrieveToken(): Boolean {
    return true
  }

  override fun setCachedToken(token: PinToken) {
    this.token = token
  }

  override fun getCachedToken(): PinToken? {
    return token
  }

  override fun storeToken(newToken: PinToken?): Boolean {
    AppLogger.info("PBEStorage", "Store token in hw token storage")
    // A token whose rs1 ArrayUtils reports as empty returns false before anything is cached or
    // written.
    if (ArrayUtils.isEmpty(newToken?.rs1)) {
      return false
    }
    // The token is cached before the key lookup, so a keystore failure below leaves it cached in
    // memory but not persisted.
    this.token = newToken

    val key: Key = try {
      keystore.getKey("pbe_hw_key")
    } catch (e: SDKAndroidKeystoreException) {
      ReportAdapterUtils.reportPreferenceErrors(context, PreferenceErrorListener.PreferenceErrorCode.HW_KEYSTORE_KEY_UNAVAILABLE, "Unable to retrieve key from keystore to retrieve token")
      // Rethrown after reporting, so no listener is notified and storeToken does not return.
      throw e
    }

    val rs1Enc = AesGcmCipher.encrypt(newToken!!.rs1, key)

    // When encryption yields null, the old ciphertext is removed instead of being left to decrypt
    // to a stale rs1.
    val editor = if (rs1Enc != null) {
      prefs.edit().putString("EncryptedRS1", Base64.encodeToString(rs1Enc, Base64.DEFAULT))
    } else {
      prefs.edit().remove("EncryptedRS1")
    }

    // apply updates the in-memory preferences at once and writes to disk later, so listeners may
    // be notified before the write is on disk.
    editor.apply()

    notifyListeners(newToken)
    return true
  }

  override fun hasStoredToken(): Boolean {
    // contains only checks that the entry exists; it does not show that the ciphertext still
    // decrypts.
    return token != null || prefs.contains("EncryptedRS1")
  }


  override fun getToken(timeout: Int, timeoutUnit: TimeUnit): PinToken? {
    var token: PinToken? = null
    val encryptedRs1 = prefs.getString("EncryptedRS1", null)
    // Only null skips the branch below, so an empty string logs this warning and still goes on to
    // decryption.
    if(StringUtils.isEmpty(encryptedRs1))
      AppLogger.warn("HWBackedTokenStorage", "encryptedRs1 is empty")
    if (encryptedRs1 != null) {
      // The other fields come from the pin store; only rs1 comes from the ciphertext.
      token = createCurrentToken()

      val key: Key = try {
        keystore.getKey("pbe_hw_key")
      } catch (e: SDKAndroidKeystoreException) {
        ReportAdapterUtils.reportPreferenceErrors(context, PreferenceErrorListener.PreferenceErrorCode.HW_KEYSTORE_KEY_UNAVAILABLE, "Unable to retrieve key from keystore to retrieve token")
        throw e
      }
      // If decryption returns null, the whole rebuilt token is discarded and the method returns
      // null.
      val rs1 = AesGcmCipher.decrypt(Base64.decode(encryptedRs1, Base64.DEFAULT), key)
      if (rs1 != null) {
        token.setRs1(rs1)
        SecureWiper.wipe(rs1, 100)
      } else {
        token = null
      }
    }

    // Only a successful read replaces the cache; a failed read leaves any previously cached token
    // in place.
    if (token != null) {
      this.token = token
    }

    return token
  }

  /**
   * The context must be a UnifiedPinComponents and the store timestamp non-null; otherwise this
   * throws.
   */
  override fun createCurrentToken(): PinToken {
    return with((context as UnifiedPinComponents).pinStore) {
      BundleToken(getSalt(), getStore().getTimestamp()!!, getStore().getString(1), getStore().getSecureString(1),
          getStore().getBlob(), getStore().getRs1(), getStore().getMetadata(),
          getStore().getString(2), getStore().getSecureString(2), getStore().getCount())
    }
  }

  override fun refreshToken() {
    // Keeps the cached rs1 and rebuilds every other field from the pin store; without a cached rs1
    // nothing changes, and nothing is persisted or sent to listeners.
    val rs1: ByteArray? = token?.rs1
    if (!ArrayUtils.isEmpty(rs1)) {
      val pinToken: PinToken = createCurrentToken()
      pinToken.setRs1(rs1)

      token = pinToken
    }
  }

  override fun addListener(tokenListener: TokenCache.TokenListener) {
    notifier.addListener(tokenListener)
  }

  private fun notifyListeners(newToken: PinToken) {
    notifier.notifyListeners(newToken)
  }


  /**
   * When the boot time has moved by more than the tolerance (the device was rebooted), the stored
   * encrypted rs1 is removed and the keystore key is deleted.
   */
  fun invalidateIfRebooted() {
    // Example: a saved boot time of 1,000,000 ms and a current one of 1,003,000 give a difference
    // of 3,000, which is within 5,000, so nothing happens. On first run the saved value defaults
    // to 0, the difference is huge and invalidation runs. A wall-clock change of more than 5 s
    // shifts the computed value in the same way.
    if (abs(bootTime() - prefs.getLong("BootTime", 0)) > bootTimeTolerance) {
      // The new boot time and the removal of the ciphertext go into one edit.
      prefs.edit().putLong("BootTime", bootTime()).remove("EncryptedRS1").apply()
      keystore.deleteKey("pbe_hw_key")
      AppLogger.info("HWBackedTokenStorage", "Invalidating HW keystore key")
    }
  }

  private fun bootTime(): Long {
    // Wall-clock time at boot in epoch milliseconds; it shifts slightly between calls, which is
    // why a tolerance is used.
    return System.currentTimeMillis() - SystemClock.elapsedRealtime()
  }

  fun hasHardwareKey(): Boolean {
    return keystore.isKeyHardwareBacked("pbe_hw_key")
  }

  /**
   * Clears both the persisted ciphertext and the cache, but leaves the keystore key in place.
   */
  override fun clearToken() {
    AppLogger.info("PBEStorage", "Resetting token in hw storage")
    prefs.edit().remove("EncryptedRS1").apply()
    resetCachedToken()
  }

}
