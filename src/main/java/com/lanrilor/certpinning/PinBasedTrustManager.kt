/*
 * Checks a server's certificate chain against public-key pins loaded from CertPinRepository.
 * onBeforeHandshake must run first: it fills pinsByHost, keyed by pin hex, with the host each pin
 * was loaded for and its stored certificate, decoded when present. checkPinnedCertificate takes
 * the first chain certificate whose key hash matches a loaded pin. It then checks that pin's host
 * against the connection and targetHost, and compares the key with any cached certificate. Finally
 * it writes the certificate to the repository and the map. hasTrustMaterial is true once any pin
 * is loaded.
 */
package com.lanrilor.certpinning

import android.annotation.SuppressLint
import android.text.TextUtils
import com.lanrilor.certpinning.repository.CertPinRepository
import com.lanrilor.storage.entity.CertificateRecord
import com.lanrilor.util.AppLogger
import org.koin.java.KoinJavaComponent.get
import java.io.ByteArrayInputStream
import java.net.InetAddress
import java.security.cert.CertificateEncodingException
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Locale

/**
 * A trust manager that verifies server certificates against a set of host-to-pin records.
 *
 * It extends [AbstractPinningTrustManager] and adds pin-specific concerns only: loading pins from
 * the repository, iterating the certificate chain to locate a pinned hash match, hostname
 * validation, and updating cached certificates.
 *
 * The cache keys are pin hashes of certificates on the server (in hexadecimal form).
 *
 * @param targetHost The logical host name to match pins.
 * @param trustSpecs The trust specifications for validation.
 */
@SuppressLint("DefaultLocale")
internal class PinBasedTrustManager(
    targetHost: String,
    trustSpecs: TrustSpecs
) : AbstractPinningTrustManager(targetHost, trustSpecs) {

    /** A cache map with pin to a host-certificate pair. */
    private val pinsByHost: MutableMap<String, Pair<String, X509Certificate?>> = LinkedHashMap()

    /**
     * Resolved from Koin when the instance is constructed.
     */
    private val repository: CertPinRepository = get(CertPinRepository::class.java)

    /**
     * The key is a pin. Only an existing entry is updated; an unknown pin is ignored rather than
     * added.
     */
    private fun replaceCertificate(hostname: String, certificate: X509Certificate) {
        val p = pinsByHost[hostname]
        if (p != null) pinsByHost[hostname] = p.copy(second = certificate)
    }

    private fun getCertificate(p: String): X509Certificate? = pinsByHost[p]?.second

    /**
     * Several records may share a pin; only the first returned is used.
     */
    private fun findStoredPin(x509KeyHash: String): CertificateRecord? =
        repository.findEntriesByPins(x509KeyHash).firstOrNull()

    /**
     * Uppercase hex of the encoded public key. Lookups in findMatchingHost ignore case, so the
     * case of stored pins does not affect matching.
     */
    private fun getPublicKeyHash(certificate: X509Certificate): String =
        certificate.publicKey.encoded.toHex().uppercase(Locale.getDefault())

    private fun hasCertificate(hostname: String): Boolean = pinsByHost[hostname]?.second != null

    /**
     * Returns silently when the host has no record. A record whose certificate bytes fail to parse
     * still gets an entry with a null certificate. Its pin can then match, but no key comparison
     * is made.
     */
    private fun loadPins(hostname: String) {
        val bHost = repository.findHost(hostname) ?: return
        try {
            val certFactory = CertificateFactory.getInstance("X.509")
            val pins = repository.findEntriesByHostIds(bHost.id)
            AppLogger.debugWithTag(
                TAG,
                "loadCerts: loading ${pins.size} pins for host $hostname"
            )
            for (record in pins) {
                val x509KeyHash = record.pin
                var certificate: X509Certificate? = null
                val certBytes = record.certificate
                if (certBytes != null) try {
                    certificate = certFactory.generateCertificate(ByteArrayInputStream(certBytes)) as X509Certificate
                } catch (e: CertificateException) {
                    AppLogger.errorWithTagAndThrowable(
                        TAG,
                        "could not read certificate",
                        e
                    )
                }
                // A pin already present is overwritten, so the host loaded last owns a pin shared
                // by two hosts.
                pinsByHost[x509KeyHash] = Pair(hostname, certificate)
            }
        } catch (e: CertificateException) {
            // Only a missing X.509 factory ends up here, because per-record parse errors are
            // caught inside the loop.
            throw RuntimeException("could not get x509 certificate factory", e)
        }
    }

    /**
     * Returns the stored key that equals h ignoring case, or null. Empty keys are skipped. The
     * result is a pin key, not a host name.
     */
    private fun findMatchingHost(h: String): String? {
        val hosts = pinsByHost.keys
        for (host in hosts) if (!TextUtils.isEmpty(host) && h.equals(host, ignoreCase = true)) return host
        return null
    }

    /**
     * Returns false when no record has this pin or the update changed no rows. An encoding failure
     * is rethrown unchecked.
     */
    private fun persistCertificate(hash: String, c: X509Certificate): Boolean {
        val keyHash = hash.uppercase(Locale.getDefault())
        val pin = findStoredPin(keyHash) ?: return false
        return try {
            pin.certificate = c.encoded
            repository.updateEntry(pin) > 0
        } catch (e: CertificateEncodingException) {
            throw RuntimeException("could not get x509 certificate encoding", e)
        }
    }

    private fun validatePublicKey(pin: String, c: X509Certificate): Boolean {
        val cachedCert = getCertificate(pin)
        // The caller checks hasCertificate first, so the cached certificate is non-null here.
        if (!PublicKeyComparator.keysEqual(c.publicKey, cachedCert!!.publicKey)) {
            AppLogger.warnWithTag(
                TAG,
                "validatePinCache: public key content for pin $pin not equal"
            )
            return false
        }
        return true
    }

    /**
     * Example: "api.example.com" against "example.com" is true, but "badexample.com" is false
     * because a leading dot is required. A null or empty domain always gives false.
     */
    private fun isSameOrSubdomain(name: String, domain: String?): Boolean {
        if (domain.isNullOrEmpty()) return false
        return name.equals(domain, ignoreCase = true) ||
            name.endsWith(".$domain", ignoreCase = true)
    }

    private fun verifyHostname(address: InetAddress, hostname: String) {
        AppLogger.debugFormatted(TAG, "verifyHostname called for host = %s", address)
        var canonicalHostname = address.hostName
        if (TextUtils.isEmpty(canonicalHostname)) {
            // Falls back to the textual IP, so matching below compares against that address.
            canonicalHostname = address.hostAddress
            AppLogger.warnFormatted(
                TAG,
                "verifyHostname: could not resolve host. using host address %s",
                canonicalHostname
            )
        }
        // The argument is the matched pin key, so this fails only if the pin was never loaded.
        val pair = pinsByHost[hostname] ?: throw SSLPinningCertificateException(
            canonicalHostname,
            "no pins match hostname $canonicalHostname"
        )
        val matchingHost = pair.first
        AppLogger.debugFormatted(TAG, "verifyHostname: using matchingHost = %s", matchingHost)
        val hostnameIsSubdomain = isSameOrSubdomain(matchingHost, targetHost)
        // Passes when the pin's host equals, or is a subdomain of, either the connection's host
        // name or targetHost. Example: pin host "a.example.com" passes with targetHost
        // "example.com" whatever the connection resolved to.
        if (!isSameOrSubdomain(matchingHost, canonicalHostname) && !hostnameIsSubdomain) {
            AppLogger.errorWithTag(TAG, "verifyHostname: hostname pin mismatch")
            throw SSLPinningCertificateException(
                canonicalHostname,
                "hostname pin mismatch for host $canonicalHostname"
            )
        }
    }

    /**
     * Loads any stored pins for this trust manager's host plus the connection-specific host.
     */
    override fun onBeforeHandshake(host: InetAddress, port: Int) {
        loadPins(targetHost)
        // Skips a duplicate load. Because it runs second, entries for the connection's host win
        // over targetHost's for a shared pin.
        if (!TextUtils.isEmpty(host.hostName) && targetHost != host.hostName) {
            loadPins(host.hostName)
        }
        super.onBeforeHandshake(host, port)
    }

    override fun checkPinnedCertificate(
        host: InetAddress,
        chain: Array<X509Certificate>,
        authType: String
    ) {
        // Find a matching pin for any certificate in the chain.
        var matchingHost: String? = null
        var matchedCert: X509Certificate? = null
        // The first certificate in chain order that matches wins; later certificates are not
        // examined.
        for (certificate in chain) {
            matchingHost = findMatchingHost(getPublicKeyHash(certificate))
            if (matchingHost.isNullOrBlank()) continue
            matchedCert = certificate
            break
        }
        if (matchingHost.isNullOrBlank() || matchedCert == null)
            throw CertificateException("Certificate pin match not found for $host")

        AppLogger.debugWithTag(TAG, "Pin found for $host")
        verifyHostname(host, matchingHost)
        // The key is compared only when a certificate is already cached. A pin without one accepts
        // the matched certificate and stores it below.
        if (hasCertificate(matchingHost) && !validatePublicKey(matchingHost, matchedCert))
            throw SSLPinningCertificateException(host.hostName, "Certificate match not found")
        // The result is ignored, so the in-memory cache is updated even when nothing was
        // persisted.
        persistCertificate(matchingHost, matchedCert)
        replaceCertificate(matchingHost, matchedCert)
    }

    override fun hasTrustMaterial(): Boolean = pinsByHost.isNotEmpty()

    companion object {
        private const val TAG = "PinBasedTrustManager"
    }
}
