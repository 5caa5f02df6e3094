/*
 * Offers one fixed alias as the client identity for every TLS client handshake, whatever key types
 * or issuers the peer asks for. The certificate chain and private key are read from the KeyStore
 * attached through setKeyStore. Until one is attached, both lookups return null. Server-side alias
 * methods always return null.
 */
package com.lanrilor.mutualtls

import com.lanrilor.util.AppLogger
import java.net.Socket
import java.security.KeyStore
import java.security.Principal
import java.security.PrivateKey
import java.security.cert.X509Certificate
import javax.net.ssl.X509ExtendedKeyManager

internal class ClientTlsAuthKeyManager(
    val host: String, val alias: String
) : X509ExtendedKeyManager() {
    private var keyStore: KeyStore? = null;

    override fun chooseServerAlias(keyType: String?, issuers: Array<out Principal>?, socket: Socket?): Nothing? {
        return null;
    }

    override fun chooseClientAlias(keyType: Array<out String?>?, issuers: Array<out Principal?>?, socket: Socket?): String? {
        return alias;
    }

    override fun getClientAliases(keyType: String?, issuers: Array<out Principal>?): Array<String> {
        return arrayOf(alias);
    }

    override fun getServerAliases(keyType: String?, issuers: Array<out Principal>?): Nothing? {
        return null;
    }

    fun setKeyStore(keystore: KeyStore) {
        keyStore = keystore
    }

    override fun getCertificateChain(alias: String?): Array<X509Certificate>? {

        // Each certificate in the stored chain is cast to X509Certificate; a missing key store or
        // alias gives null.
        return keyStore?.getCertificateChain(alias)?.map { it -> it as X509Certificate }?.toTypedArray();
    }

    override fun getPrivateKey(alias: String?): PrivateKey? {
        var privateKeyEntry : PrivateKey? = null
        try{
            // The entry is read with no protection parameter.
            val entry = (keyStore?.getEntry(alias, null) as KeyStore.PrivateKeyEntry?)
            if(entry!=null){
                privateKeyEntry = entry.privateKey
            }else{
                // A missing entry is routed into the catch block below, so the result is null plus
                // a logged warning rather than a thrown exception.
                throw NullPointerException("null cannot be cast to non-null type java.security.KeyStore.PrivateKeyEntry")
            }
        }catch (e: Exception){
            AppLogger.warnWithTagAndThrowable("ClientTLSAuthKeyManager", "Failed to get private key", e)
        }
        return privateKeyEntry
    }

}
