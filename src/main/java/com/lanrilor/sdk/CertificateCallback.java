/*
 * Receives the certificate list that a CertificateRequester request delivers.
 */
package com.lanrilor.sdk;

import com.lanrilor.bizlib.model.CertificateDefinition;

import java.util.List;

public interface CertificateCallback {

	
	public void onCertificatesAvailable(final List<CertificateDefinition> certs);
}
