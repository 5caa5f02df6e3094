/*
 * Shares the IA certificate alias between apps over a persistent P2P channel. getLocalBundle sends
 * this app's alias from the SDK secure preferences, and storeData adds a received alias to a set
 * stored under another preference key. The channel id is built from the stored host and group id.
 */
package com.lanrilor.sdk.p2p

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import com.lanrilor.sdk.context.SDKContext
import com.lanrilor.util.AppLogger
import java.util.concurrent.TimeUnit
import org.koin.core.KoinComponent
import org.koin.core.get

class IaCertificateIdentifierChannel(context: Context) :
    AbstractP2PChannel(context, Looper.getMainLooper()), KoinComponent {
    private val identifierKey = "IACertIdentifier"

    override fun getId(): String {
        return channelIdFor(appContext)
    }

    override fun getName(): String {
        return "IACertificateIdentifierChannel"
    }

    override fun isPersistent(): Boolean {
        return true
    }

    override fun shouldAccept(data: Bundle?, senderData: Bundle?): Boolean {
        return true
    }

    override fun getLocalBundle(timeout: Int, timeUnit: TimeUnit): Bundle? {
        // The Bundle is always returned; when no alias is stored, null is put under the key.
        val bundle: Bundle? = Bundle()
        val alias = securePreferences.getString("awIACertAuthAlias", null)
        bundle?.putString(identifierKey, alias)
        return bundle
    }

    override fun storeData(bundle: Bundle?): Boolean {
        if (bundle == null) {
            return false
        }
        val alias = bundle.getString(identifierKey)
        val aliasSet = securePreferences.getStringSet("ia_p2p_prefs_key", null)
        // A copy of the stored set is built and written back. The result is true only when the
        // alias is new, so a duplicate or missing alias returns false.
        alias?.let {
            val identifierSet = hashSetOf<String>().apply {
                aliasSet?.let { addAll(it) }
            }
            if (!identifierSet.contains(it)) {
                identifierSet.add(it)
                securePreferences.edit().putStringSet("ia_p2p_prefs_key", identifierSet)
                    .apply()
                AppLogger.logInfo("IACertificateIdentifierChannel", "P2P CertMap updated ")
                return true
            }
        }
        return false
    }

    private val securePreferences: SharedPreferences
        get() = get<SDKContext>().sdkSecurePreferences

    companion object {
        @JvmStatic
        fun channelIdFor(context: Context): String {
            val host = Uri.parse(
                getPreferences(context).getString("host", "")!!
                    .toLowerCase()
                    .let { url -> if (url.startsWith("http")) url else "https://$url" }
            ).host ?: ""
            val groupId = getPreferences(context).getString("groupId", "")
            // The suffix keeps this id distinct from the credential channel's id for the same host
            // and group.
            return host + groupId + "ia_certificate_identifier_channel"
        }
    }
}
