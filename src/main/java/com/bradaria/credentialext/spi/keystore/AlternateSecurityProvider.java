/*
 * Serves the alternate credential set: aliases, one certificate's bytes and its chain strings each
 * come from the service's alternate calls, and SecurityProvider turns those answers into X.509
 * certificates.
 */
package com.bradaria.credentialext.spi.keystore;

import android.content.Context;
import android.os.RemoteException;

import java.util.List;

public class AlternateSecurityProvider extends SecurityProvider {
    public AlternateSecurityProvider(Context context, String serviceName) {
        super(context, serviceName);
    }
    @Override
    public List<String> getAliases() throws RemoteException {
        return service.getAlternateAliases();
    }

    @Override
    public byte[] getCertificateData(String alias) throws RemoteException {
        return service.getAlternateCertificate(alias);
    }

    @Override
    public List<String> getCertificateChainData(String alias) throws RemoteException {
        return service.getAlternateCertificateChain(alias);
    }

}
