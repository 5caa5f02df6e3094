/*
 * Posts a JSON body holding the device's encryption certificate to the escrow gateway and keeps
 * the raw response in payload. The body is streamed from getPostDataInput, which fetches the
 * "escrowGateway" key store entry through Koin each time it is called. The Accept header carries
 * the chosen request version.
 */
package com.lanrilor.net.escrowgateway

import android.util.Base64
import com.lanrilor.net.HttpPostMessage
import com.lanrilor.net.ServerAddress
import com.lanrilor.storage.DefaultSDKKeyStore
import com.lanrilor.storage.SDKKeyStore
import org.json.JSONObject
import org.koin.core.KoinComponent
import java.io.ByteArrayInputStream
import java.io.InputStream

/***
 * POST request for the S/MIME certificate at the escrow gateway.
 */
class SMIMECertificatePostMessage protected constructor() : HttpPostMessage(null), KoinComponent {

    private lateinit var url: String
    private lateinit var correlationId: String
    private lateinit var version: SMIMECertRequestViaEscrowGateway.Version

    lateinit var payload: ByteArray

    override fun getContentType(): String {
        return "application/json"
    }

    /**
     * Returns no bytes, because the body is supplied by getPostDataInput.
     */
    override fun getPostData() = byteArrayOf()

    override fun getPostDataInput(): InputStream {
        val jsonObject = JSONObject()
        val rootScope = getKoin()._scopeRegistry.rootScope
        val sdkKeyStore = rootScope.get<DefaultSDKKeyStore>()
        val entries = sdkKeyStore.getEntries("escrowGateway")

        // The certificate ends up null when there is no entry list, when the first entry is not a
        // PrivateKeyEntry, or when its chain is empty; the body is then just {}.
        val privateKeyEntry = entries?.get(0) as? SDKKeyStore.Entry.PrivateKeyEntry
        val certificates = privateKeyEntry?.certificateChain
        val certificate = certificates?.firstOrNull()

        // The body carries the first certificate of the "escrowGateway" entry, if there is one
        certificate?.let {
            // Flag 0 is Base64.DEFAULT, which breaks the encoded text into lines.
            jsonObject.put("encryption_certificate", Base64.encodeToString(it.encoded, 0))
            jsonObject.put("encryption_algorithm", "2.16.840.1.101.3.4.1.42")
        }

        return jsonObject.toString().byteInputStream(Charsets.UTF_8)
    }

    override fun onResponse(bytes: ByteArray?) {
        bytes?.let { payload = it }
    }

    override fun getServerAddress(): ServerAddress {
        return ServerAddress.parse(url, false)
    }

    /**
     * For example, VERSION_2 gives Accept "application/json;version=2".
     */
    override fun getCustomHttpHeaders(): MutableMap<String, String> {
        return mutableMapOf(
            Pair("Accept", "application/json;version=${version.value}"),
            Pair("x-correlation-id", correlationId)
        )
    }
}
