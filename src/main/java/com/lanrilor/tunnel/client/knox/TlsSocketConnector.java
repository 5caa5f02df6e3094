/*
 * Opens a TLS 1.2 connection to the server for subclasses, which are Callable tasks. connectTls
 * builds trust managers from the given PEM server roots when any are present, and takes the client
 * key from KeyChainKeyManager under the client certificate alias. It then configures the socket,
 * connects it and completes the handshake before returning it. On any failure the socket is closed
 * and the error rethrown.
 */
package com.lanrilor.tunnel.client.knox;

import android.util.Base64;

import com.lanrilor.tunnel.client.KeyChainKeyManager;
import com.lanrilor.tunnel.client.StateStore;
import com.lanrilor.tunnel.util.ProfileParserUtil;
import com.lanrilor.tunnel.util.VpnLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.concurrent.Callable;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public abstract class TlsSocketConnector implements Callable<Void> {
    protected Socket connectTls(
            final String tag, final String[] serverRoots,
            final String clientCertUID, final String host, final int port)
            throws NoSuchAlgorithmException, KeyManagementException, IOException,
            CertificateException, KeyStoreException, NoSuchFieldException,
            IllegalAccessException, NoSuchMethodException, InvocationTargetException {

        final TrustManager[] trustManagers;
        // With no roots, the trust managers stay null, and SSLContext.init then falls back to the
        // platform's default trust.
        if (null != serverRoots && serverRoots.length > 0) {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with nulls creates an empty keystore; setting entries before load throws
            // KeyStoreException.
            keyStore.load(null, null);

            TrustManagerFactory trustManagerFactory = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());

            // Each root gets the alias "ca" plus its index, so three roots become ca0, ca1 and ca2
            // and none overwrites another.
            for (int i = 0; i < serverRoots.length; i++) {
                String cert = serverRoots[i];
                byte[] certBytes = Base64.decode(
                        ProfileParserUtil.removePEMFormatting(cert), android.util.Base64.DEFAULT);

                InputStream in = new ByteArrayInputStream(certBytes);
                try {
                    CertificateFactory cf = CertificateFactory.getInstance("X.509");
                    keyStore.setCertificateEntry("ca" + i, cf.generateCertificate(in));
                } finally {
                    in.close();
                }
            }

            trustManagerFactory.init(keyStore);
            trustManagers = trustManagerFactory.getTrustManagers();
        } else {
            trustManagers = null;
        }

        SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
        VpnLogger.debug(tag + " SSLContext Name: " + sslContext.getClass().getName());
        sslContext.init(
                new KeyManager[]{
                        new KeyChainKeyManager(clientCertUID)},
                trustManagers,
                new SecureRandom()
        );

        SSLSocketFactory socketFactory = sslContext.getSocketFactory();
        VpnLogger.debug(tag + " SSLSocketFactory Name: " + socketFactory.getClass().getName());

        SSLSocket socket = (SSLSocket) socketFactory.createSocket();
        try {
            VpnLogger.debug(tag + " SSLSocket Name: " + socket.getClass().getName());

            // setHostname is looked up by reflection on the runtime socket class. If that class
            // lacks the method, NoSuchMethodException is thrown and the catch below closes the
            // socket.
            socket.getClass().getMethod("setHostname", String.class).invoke(socket, host);

            socket.setReuseAddress(true);
            socket.setUseClientMode(true);
            socket.setEnableSessionCreation(true);

            socket.setEnabledProtocols(new String[]{"TLSv1.2"});

            //enable faster communication
            socket.setTcpNoDelay(true);

            //keep socket alive
            socket.setKeepAlive(true);

            StateStore.getInstance().getTunnelInterface().protectSocket(socket);
            socket.connect(new InetSocketAddress(host, port));
            socket.startHandshake();
        } catch (Throwable t) {
            // Rethrowing a caught Throwable compiles because the try body throws only the declared
            // checked types. A close failure is dropped, so the caller sees the first error.
            try {
                socket.close();
            } catch (IOException closeError) {
                // keep the original failure
            }
            throw t;
        }

        return socket;
    }
}
