package com.lanrilor.storage

import java.security.cert.CertificateParsingException
import java.security.cert.X509Certificate

class CertificateUsageChecker {

    companion object {
        /**
         * Determines whether the certificate's extended key usage allows TLS client or server authentication.
         */
        @Throws(CertificateParsingException::class)
        fun hasTlsUsage(certificate: X509Certificate): Boolean {
            // A certificate with no extended key usage extension is treated as having no TLS
            // usage, not as unrestricted.
            val extendedKeyUsage = certificate.extendedKeyUsage ?: return false
            return extendedKeyUsage.contains("1.3.6.1.5.5.7.3.2") ||
                    extendedKeyUsage.contains(("1.3.6.1.5.5.7.3.1"))
        }

        // Key usage bits 2 and 3: key encipherment, data encipherment
        fun canEncrypt(certificate: X509Certificate): Boolean {
            val keyUsage = certificate.keyUsage
            // A certificate without a key usage extension cannot encrypt here; the array is
            // indexed directly, so bits 2 and 3 are assumed present.
            return keyUsage != null && (keyUsage[2] || keyUsage[3])
        }

        // Key usage bits 0 and 1, or the code signing / document signing extended key usages
        @Throws(CertificateParsingException::class)
        fun canSign(certificate: X509Certificate): Boolean {
            val keyUsage = certificate.keyUsage
            val keyUsageContainsDigitalSignature = keyUsage != null && ((keyUsage[0] || keyUsage[1]))
            // Without an extended key usage extension, only the key usage bits decide.
            val extendedKeyUsage = certificate.extendedKeyUsage ?: return keyUsageContainsDigitalSignature
            return keyUsageContainsDigitalSignature || extendedKeyUsage.contains("1.3.6.1.5.5.7.3.3") ||
                    extendedKeyUsage.contains(("1.3.6.1.4.1.311.10.3.12"))
        }
    }
}
