/*
 * Keeps an ordered, synchronized list of certificates and hands each one out by index as PEM
 * bytes. Certificates enter through either constructor or through addCertificate, in the order
 * given. removeCertificate takes one out and shifts every later index down by one.
 */
package com.lanrilor.revocationcheck

import androidx.annotation.Keep
import com.lanrilor.util.AppLogger
import com.lanrilor.util.CertificatePemUtils
import java.io.IOException
import java.security.cert.Certificate
import java.security.cert.CertificateEncodingException
import java.security.cert.X509Certificate
import java.util.Collections

@Keep
open class CertificateChainAsList {
    private val certificateList: MutableList<Certificate> =
        Collections.synchronizedList(ArrayList<Certificate>())

    constructor ()

    constructor(certList: List<X509Certificate>) {
        for (certificate in certList) {
            addCertificate(certificate)
        }
    }

    open fun addCertificate(cert: Certificate) {
        certificateList.add(cert)
    }

    /**
     * An index outside 0 until getSize() throws from the list itself. Conversion failures are
     * logged and return null, with a specific message for bad encoding and the generic message for
     * an IOException.
     */
    open fun getCertificate(index: Int): ByteArray? {
        val certificate = certificateList[index]
        var errorMessage: String? = "unable to retrieve recipient certificate returning null"
        var thrown: Exception? = null
        try {
            return CertificatePemUtils.toPemBytes(certificate)
        } catch (e: CertificateEncodingException) {
            errorMessage =
                "unable to retrieve recipient certificate due to bad encoding, return null"
            thrown = e
        } catch (e: IOException) {
            thrown = e
        }
        AppLogger.errorWithTagAndThrowable(TAG, errorMessage, thrown)
        return null
    }

    open fun getSize(): Int {
        return certificateList.size
    }

    open fun removeCertificate(index: Int) {
        certificateList.removeAt(index)
    }

    companion object {
        private const val TAG = "CertificateChainAsList"
    }
}
