/*
 * Answers the three data lookups with the credential service's primary calls for aliases,
 * certificate bytes and chain strings, while binding, waiting for the connection and parsing into
 * X.509 certificates stay in SecurityProvider.
 */
package com.bradaria.credentialext.spi.keystore;

import android.content.Context;
import android.os.RemoteException;

import java.util.List;

public class DefaultSecurityProvider extends SecurityProvider {

    public DefaultSecurityProvider(Context context, String serviceName) {
        super(context, serviceName);
    }

    @Override
    public List<String> getAliases() throws RemoteException {
        return service.getAliases();
    }


    @Override
    public byte[] getCertificateData(String alias) throws RemoteException {
        return service.getCertificate(alias);
    }

    @Override
    public List<String> getCertificateChainData(String alias) throws RemoteException {
        return service.getCertificateChain(alias);
    }

}
