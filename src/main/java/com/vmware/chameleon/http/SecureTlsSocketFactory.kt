/*
 * Wraps a TLS socket factory so that each SSL socket it creates allows only TLS 1.2 and TLS 1.3.
 * The underlying factory comes from an SSLContext set up with the given trust manager, or with the
 * platform's default trust managers when that is null. Each createSocket overload forwards to the
 * delegate and passes the new socket through requireSecureTls. The cipher suite queries forward
 * unchanged.
 */
package com.vmware.chameleon.http

import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

class SecureTlsSocketFactory(private val trustManager: X509TrustManager?) :
    SSLSocketFactory() {
    private val delegate: SSLSocketFactory

    init {


        val sslContext = SSLContext.getInstance("TLS")
        if (trustManager != null) {
            // The given manager fully replaces default trust selection. Null key managers mean the
            // client presents no certificate.
            sslContext.init(null, arrayOf(trustManager), null)
        } else {
            sslContext.init(null, null, null)
        }

        delegate = sslContext.socketFactory
    }

    private fun requireSecureTls(socket: Socket): Socket {
        if (socket is SSLSocket) {
            // The intersection keeps only versions the socket supports. For example, if the
            // supported list is TLSv1, TLSv1.1 and TLSv1.2, only TLSv1.2 remains enabled.
            socket.enabledProtocols =
                (socket.supportedProtocols.toList() intersect listOf("TLSv1.2", "TLSv1.3")).toTypedArray()
        }
        return socket
    }

    /**
     * Layers TLS over an already connected socket, with the same protocol restriction as the other
     * overloads.
     */
    override fun createSocket(s: Socket?, host: String?, port: Int, autoClose: Boolean): Socket {
        return requireSecureTls(delegate.createSocket(s, host, port, autoClose))
    }

    override fun getDefaultCipherSuites(): Array<String> {
        return delegate.defaultCipherSuites
    }

    override fun getSupportedCipherSuites(): Array<String> {
        return delegate.supportedCipherSuites
    }

    override fun createSocket(host: String?, port: Int): Socket {
        return requireSecureTls(delegate.createSocket(host, port))
    }

    override fun createSocket(
        host: String?,
        port: Int,
        localHost: InetAddress?,
        localPort: Int
    ): Socket {
        return requireSecureTls(
            delegate.createSocket(host, port, localHost, localPort)
        )
    }

    override fun createSocket(host: InetAddress?, port: Int): Socket {
        return requireSecureTls(delegate.createSocket(host, port))
    }

    override fun createSocket(
        address: InetAddress?,
        port: Int,
        localAddress: InetAddress?,
        localPort: Int
    ): Socket {
        return requireSecureTls(
            delegate.createSocket(address, port, localAddress, localPort)
        )
    }
}
