/*
 * Wraps a CredentialServiceClient binding and turns the raw answers of three abstract lookups,
 * supplied by subclasses, into X.509 certificates. connect binds to the named service when needed
 * and waits for the connection. getCertificate parses a byte array directly, while
 * getCertificateChain Base64-decodes each string first. close unbinds, and finalize calls it when
 * the object is collected.
 */
package com.bradaria.credentialext.spi.keystore;

import android.content.Context;
import android.os.RemoteException;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import com.bradaria.credentialext.logging.CredentialLog;
import com.bradaria.credentialext.service.CredentialServiceClient;

public abstract class SecurityProvider {


    /**
     * Created in the constructor but not bound until connect runs; subclasses call it directly for
     * their lookups.
     */
    protected CredentialServiceClient service;

    private final String serviceName;


    public SecurityProvider(Context context, String serviceName) {
        this.serviceName = serviceName;
        service = new CredentialServiceClient(context);
    }

    public void close() {
        CredentialLog.debug("SecurityProviderKeyStore", "finish");
        service.unbind();
    }


    abstract public List<String> getAliases() throws RemoteException;

    abstract public byte[] getCertificateData(String alias) throws RemoteException;

    abstract public List<String> getCertificateChainData(String alias) throws RemoteException;


    public Certificate getCertificate(String alias) throws RemoteException, CertificateException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // The bytes go to the factory as they are, without the Base64 decoding that the chain
        // entries need.
        byte[] certData = getCertificateData(alias);
        return cf.generateCertificate(new ByteArrayInputStream(certData));
    }

    public Certificate[] getCertificateChain(String alias) throws RemoteException, CertificateException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        List<String> certStrings = getCertificateChainData(alias);
        // Array order follows the service's list; an empty list gives a zero-length array.
        Certificate[] chain = new Certificate[certStrings.size()];
        int counter = 0;
        for(String cert : certStrings) {
            byte[] certByteArray = Base64.decode(cert, Base64.DEFAULT);
            InputStream in = new ByteArrayInputStream(certByteArray);
            X509Certificate parsedCert = (X509Certificate) cf.generateCertificate(in);
            chain[counter++] = parsedCert;
        }
        return chain;
    }


    protected void finalize() throws Throwable {
        super.finalize();
        close();
    }

    public void connect() throws InterruptedException, TimeoutException {
        try {
            // Bind to the keychain service.
            if (!service.isBound()) {
                service.bind(serviceName);
            }
            // Waits at most 10 seconds; a timeout or an interrupt ends in the catch below.
            service.awaitConnection(10, TimeUnit.SECONDS);

        } catch (InterruptedException | TimeoutException e) {
            // Release service connection.
            service.unbind();
            // Unbinding before rethrowing leaves the client unbound, so a later connect binds
            // afresh.
            CredentialLog.warn("unable to bind to service");
            throw e;
        }
    }
}
