/*
 * Stores one ETag per endpoint in SharedPreferences as Gson JSON with an expiration timestamp. The
 * preferences come from Koin's Context when the object is first accessed, so Koin must already be
 * started.
 */
package com.lanrilor.net

import android.annotation.SuppressLint
import android.content.Context
import com.google.gson.Gson
import org.koin.java.KoinJavaComponent

object ETagCache {
  private val gson = Gson()
  private val preferences = KoinJavaComponent.get(Context::class.java).getSharedPreferences("network_etag_prefs", 0)


  /**
   * Expiration 0 lets getEtag return this tag immediately.
   */
  fun saveEtag(endpoint: String, etag: String) = storeEtag(endpoint, etag, 0)

  // Returns the stored ETag only once its expiration time has been reached
  fun getEtag(endpoint: String): String? = preferences.getString(endpoint, null)?.let { etagString ->
    gson.fromJson(etagString, ETag::class.java).let { if (it.expiration <= System.currentTimeMillis()) it.eTag else null }
  }

  fun storeEtag(endpoint: String, etag: String, expiration: Long = 0) = preferences
    .edit()
    .putString(endpoint, gson.toJson(ETag(etag, expiration)))
    .apply()

  @SuppressLint("CommitPrefEdits")
  fun clearEtags() {
    // Uses commit, which writes synchronously, unlike the apply used in storeEtag.
    preferences
      .edit()
      .clear()
      .commit()
  }


  private data class ETag(val eTag: String, val expiration: Long)

}
