/*
 * Lists what the pinning code needs from its host app: an app HMAC, the device-service address,
 * the pin repository, and callbacks for request and validation failures.
 */
package com.lanrilor.certpinning;

import androidx.annotation.Keep;

import com.lanrilor.certpinning.repository.CertPinRepository;
import com.lanrilor.net.ServerAddress;

import java.security.cert.X509Certificate;

@Keep
public interface SSLPinningContext {
    byte[] getAppHmac();

    ServerAddress getDeviceServiceUri();

    CertPinRepository getRepository();

    void onSSLPinningRequestFailure(String host, X509Certificate cert);

    void onSSLPinningValidationFailure(String host, X509Certificate cert);
}
