/*
 * Wraps every socket made by a delegate SSLSocketFactory so that a HandshakeListener receives the
 * remote address and port just before the TLS handshake is started. Each createSocket overload
 * asks the delegate for a socket, casts it to SSLSocket and hands it, with the shared listener, to
 * PinningSSLSocket. On API level 22 (LOLLIPOP_MR1) or lower the wrapper also turns on SNI through
 * SniEnabler. All other socket calls go unchanged to the wrapped socket, so the only additions are
 * the pre-handshake hook and the SNI step.
 */
package com.lanrilor.certpinning;

import android.annotation.TargetApi;
import android.os.Build;

import com.lanrilor.net.SniEnabler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.channels.SocketChannel;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class PinningSocketFactory extends SSLSocketFactory {
    /**
     * Source of every real socket and of the cipher-suite lists; this factory sets no TLS options
     * of its own.
     */
    private final SSLSocketFactory delegate;
    /**
     * One listener is shared by every socket this factory creates, so it is called once per
     * explicit handshake on any of them.
     */
    private final HandshakeListener listener;

    public PinningSocketFactory(SSLSocketFactory delegateFactory, HandshakeListener listener) {
        this.delegate = delegateFactory;
        this.listener = listener;
    }

    @Override
    public Socket createSocket() throws IOException {
        // The socket is unconnected at this point. When startHandshake runs after connect, the
        // listener gets the connected peer; if it runs before connect, the wrapped socket reports
        // a null address and port 0.
        return new PinningSSLSocket((SSLSocket) delegate.createSocket(), listener);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        // Each overload casts the delegate's result to SSLSocket, so a delegate that returns a
        // plain Socket makes this throw ClassCastException.
        return new PinningSSLSocket((SSLSocket)delegate.createSocket(host, port), listener);
    }

    @Override
    public Socket createSocket(String host, int port,
                               InetAddress localHost, int localPort) throws IOException {
        return new PinningSSLSocket((SSLSocket) delegate.createSocket(host, port, localHost, localPort), listener);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return new PinningSSLSocket((SSLSocket) delegate.createSocket(host, port), listener);
    }

    @Override
    public Socket createSocket(InetAddress address, int port,
                               InetAddress localAddress, int localPort) throws IOException {
        return new PinningSSLSocket((SSLSocket) delegate.createSocket(address, port, localAddress, localPort), listener);
    }

    @Override
    public Socket createSocket(Socket s, String host, int port,
                               boolean autoClose) throws IOException {
        // Layered form: s is an existing plain socket and the delegate builds TLS on top of it;
        // autoClose decides whether closing the TLS socket also closes s.
        return new PinningSSLSocket((SSLSocket) delegate.createSocket(s, host, port, autoClose), listener);
    }

    @Override
    public String[] getDefaultCipherSuites() {
        // Cipher-suite queries go straight to the delegate, so the wrapping changes no TLS
        // settings.
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    /**
     * Called from PinningSSLSocket.startHandshake before the wrapped socket starts its handshake.
     * An exception thrown here propagates out of startHandshake, and the real handshake is then
     * not started.
     */
    public interface HandshakeListener {
        void onBeforeHandshake(InetAddress host, int port);
    }

    /**
     * The SSLSocket state that the wrapper inherits is never connected or used. That is why every
     * method, getters such as getPort and isConnected included, forwards to socket; a method left
     * unforwarded would report the unused inherited state instead.
     */
    static class PinningSSLSocket extends SSLSocket {
        private final SSLSocket socket;
        private final HandshakeListener listener;

        PinningSSLSocket(SSLSocket socket, HandshakeListener listener) {
            // SNI is switched on before the socket is stored, so it is in place before any
            // handshake started through the wrapper; newer API levels skip this step.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                SniEnabler.enableSni(socket);
            }
            this.socket = socket;
            this.listener = listener;
        }

        @Override
        public void addHandshakeCompletedListener(HandshakeCompletedListener handshakeCompletedListener) {
            // Completion listeners are registered on the wrapped socket, which is the one that
            // actually handshakes, so they fire normally.
            socket.addHandshakeCompletedListener(handshakeCompletedListener);
        }

        @Override
        public void bind(SocketAddress localAddr) throws IOException {
            // Binding, like connecting, happens on the wrapped socket; the wrapper's own address
            // stays unbound.
            socket.bind(localAddr);
        }

        @Override
        public void close() throws IOException {
            // Closing the wrapper closes the wrapped socket; for a layered socket, the autoClose
            // flag given to the factory decides whether the plain socket underneath closes too.
            socket.close();
        }

        @Override
        public void connect(SocketAddress remoteAddr) throws IOException {
            // Connecting does not start the handshake; that waits for startHandshake or for the
            // wrapped socket's first I/O.
            socket.connect(remoteAddr);
        }

        @Override
        public void connect(SocketAddress remoteAddr, int timeout) throws IOException {
            // The timeout applies to the TCP connect of the wrapped socket only.
            socket.connect(remoteAddr, timeout);
        }

        @Override
        public SocketChannel getChannel() {
            return socket.getChannel();
        }

        @Override
        public boolean getEnableSessionCreation() {
            return socket.getEnableSessionCreation();
        }

        @Override
        public String[] getEnabledCipherSuites() {
            return socket.getEnabledCipherSuites();
        }

        @Override
        public String[] getEnabledProtocols() {
            return socket.getEnabledProtocols();
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public SSLSession getHandshakeSession() {
            // TargetApi only silences the lint check for this override; the call still goes to the
            // wrapped socket.
            return socket.getHandshakeSession();
        }

        @Override
        public InetAddress getInetAddress() {
            // This is the address that startHandshake passes to the listener.
            return socket.getInetAddress();
        }

        @Override
        public InputStream getInputStream() throws IOException {
            // These streams belong to the wrapped socket, so reads and writes bypass this class.
            // If the wrapped socket starts its handshake by itself on first I/O, this class's
            // startHandshake is not called and the listener is not notified.
            return socket.getInputStream();
        }

        @Override
        public boolean getKeepAlive() throws SocketException {
            return socket.getKeepAlive();
        }

        @Override
        public InetAddress getLocalAddress() {
            return socket.getLocalAddress();
        }

        @Override
        public int getLocalPort() {
            return socket.getLocalPort();
        }

        @Override
        public SocketAddress getLocalSocketAddress() {
            return socket.getLocalSocketAddress();
        }

        @Override
        public boolean getNeedClientAuth() {
            return socket.getNeedClientAuth();
        }

        @Override
        public boolean getOOBInline() throws SocketException {
            return socket.getOOBInline();
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            // Same as the input stream: writes go straight to the wrapped socket, and the listener
            // hears only explicit startHandshake calls.
            return socket.getOutputStream();
        }

        @Override
        public int getPort() {
            // Also passed to the listener by startHandshake; it is 0 while the wrapped socket is
            // unconnected.
            return socket.getPort();
        }

        @Override
        public int getReceiveBufferSize() throws SocketException {
            return socket.getReceiveBufferSize();
        }

        @Override
        public SocketAddress getRemoteSocketAddress() {
            return socket.getRemoteSocketAddress();
        }

        @Override
        public boolean getReuseAddress() throws SocketException {
            return socket.getReuseAddress();
        }

        @Override
        public SSLParameters getSSLParameters() {
            return socket.getSSLParameters();
        }

        @Override
        public int getSendBufferSize() throws SocketException {
            return socket.getSendBufferSize();
        }

        @Override
        public SSLSession getSession() {
            // On an SSLSocket, getSession may itself start a handshake if none has happened yet;
            // the wrapped socket does that directly, so the listener is not called.
            return socket.getSession();
        }

        @Override
        public int getSoLinger() throws SocketException {
            return socket.getSoLinger();
        }

        @Override
        public int getSoTimeout() throws SocketException {
            return socket.getSoTimeout();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return socket.getSupportedCipherSuites();
        }

        @Override
        public String[] getSupportedProtocols() {
            return socket.getSupportedProtocols();
        }

        @Override
        public boolean getTcpNoDelay() throws SocketException {
            return socket.getTcpNoDelay();
        }

        @Override
        public int getTrafficClass() throws SocketException {
            return socket.getTrafficClass();
        }

        @Override
        public boolean getUseClientMode() {
            // Client mode is read from and stored on the wrapped socket only, like every other TLS
            // setting here.
            return socket.getUseClientMode();
        }

        @Override
        public boolean getWantClientAuth() {
            return socket.getWantClientAuth();
        }

        @Override
        public boolean isBound() {
            return socket.isBound();
        }

        @Override
        public boolean isClosed() {
            return socket.isClosed();
        }

        @Override
        public boolean isConnected() {
            return socket.isConnected();
        }

        @Override
        public boolean isInputShutdown() {
            return socket.isInputShutdown();
        }

        @Override
        public boolean isOutputShutdown() {
            return socket.isOutputShutdown();
        }

        @Override
        public void removeHandshakeCompletedListener(HandshakeCompletedListener handshakeCompletedListener) {
            // Removal must use the same listener object that was added, since both calls go to the
            // same wrapped socket.
            socket.removeHandshakeCompletedListener(handshakeCompletedListener);
        }

        @Override
        public void sendUrgentData(int value) throws IOException {
            socket.sendUrgentData(value);
        }

        @Override
        public void setEnableSessionCreation(boolean flag) {
            socket.setEnableSessionCreation(flag);
        }

        @Override
        public void setEnabledCipherSuites(String[] suites) {
            socket.setEnabledCipherSuites(suites);
        }

        @Override
        public void setEnabledProtocols(String[] protocols) {
            socket.setEnabledProtocols(protocols);
        }

        @Override
        public void setKeepAlive(boolean keepAlive) throws SocketException {
            socket.setKeepAlive(keepAlive);
        }

        @Override
        public void setNeedClientAuth(boolean need) {
            socket.setNeedClientAuth(need);
        }

        @Override
        public void setOOBInline(boolean oobinline) throws SocketException {
            socket.setOOBInline(oobinline);
        }

        @Override
        public void setPerformancePreferences(int connectionTime, int latency, int bandwidth) {
            socket.setPerformancePreferences(connectionTime, latency, bandwidth);
        }

        @Override
        public void setReceiveBufferSize(int size) throws SocketException {
            socket.setReceiveBufferSize(size);
        }

        @Override
        public void setReuseAddress(boolean reuse) throws SocketException {
            socket.setReuseAddress(reuse);
        }

        @Override
        public void setSSLParameters(SSLParameters p) {
            // Parameters go to the wrapped socket, so a later call here can override settings made
            // on that socket before it was wrapped.
            socket.setSSLParameters(p);
        }

        @Override
        public void setSendBufferSize(int size) throws SocketException {
            socket.setSendBufferSize(size);
        }

        @Override
        public void setSoLinger(boolean on, int timeout) throws SocketException {
            socket.setSoLinger(on, timeout);
        }

        @Override
        public void setSoTimeout(int timeout) throws SocketException {
            // The timeout governs reads on the wrapped socket's input stream, which is the stream
            // callers read from.
            socket.setSoTimeout(timeout);
        }

        @Override
        public void setTcpNoDelay(boolean on) throws SocketException {
            socket.setTcpNoDelay(on);
        }

        @Override
        public void setTrafficClass(int value) throws SocketException {
            socket.setTrafficClass(value);
        }

        @Override
        public void setUseClientMode(boolean mode) {
            socket.setUseClientMode(mode);
        }

        @Override
        public void setWantClientAuth(boolean want) {
            socket.setWantClientAuth(want);
        }

        @Override
        public void shutdownInput() throws IOException {
            socket.shutdownInput();
        }

        @Override
        public void shutdownOutput() throws IOException {
            socket.shutdownOutput();
        }

        @Override
        public void startHandshake() throws IOException {
            listener.onBeforeHandshake(socket.getInetAddress(), socket.getPort());
            socket.startHandshake();
        }

        @Override
        public String toString() {
            // Logs name the wrapped socket and its real connection, not the wrapper.
            return socket.toString();
        }
    }
}
