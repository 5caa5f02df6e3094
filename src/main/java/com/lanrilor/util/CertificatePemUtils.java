/*
 * Builds PEM text from a certificate's DER encoding. toWrappedBase64 produces Base64 in
 * newline-terminated lines of 64 characters, and toPemBytes frames those lines with BEGIN and END
 * CERTIFICATE markers.
 */
package com.lanrilor.util;

import android.util.Base64;

import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;

public final class CertificatePemUtils
{
  public static String toWrappedBase64(byte[] bytes)
  {
    // Flag 2 turns off Android's own line wrapping, so the loop can break lines at exactly 64
    // characters; 100 encoded characters yield lines of 64 and 36.
    String encodedCert = Base64.encodeToString(bytes, 2);
    StringBuilder wrapBase64 = new StringBuilder();
    int offset = 0;
    while (offset < encodedCert.length())
    {
      int end = offset + 64;
      wrapBase64.append(end < encodedCert.length() ? encodedCert.substring(offset, end) : encodedCert.substring(offset, encodedCert.length()));
      wrapBase64.append("\n");
      offset += 64;
    }
    return wrapBase64.toString();
  }
  
  public static byte[] toPemBytes(Certificate certificate)
    throws CertificateEncodingException, IOException
  {
    byte[] certEncoded = certificate.getEncoded();
    String wrappedB64 = toWrappedBase64(certEncoded);
    // Drops the final newline because the template below adds its own before the END marker.
    wrappedB64 = wrappedB64.substring(0, wrappedB64.length() - 1);
    String pem = 
      "-----BEGIN CERTIFICATE-----\n" + wrappedB64 + "\n" + "-----END CERTIFICATE-----\n";
    return pem.getBytes();
  }
}
