/*
 * Bridges each socket to the server through a Unix domain socket pair, so the Knox side works with
 * a plain file descriptor. registerSocket starts a UnixListenTask, which binds a path in the app
 * cache directory and accepts one connection. It then connects a client LocalSocket to that path,
 * reads the client socket's raw descriptor by reflection and starts two copy tasks: UnixReadTask
 * moves bytes from the server socket into the accepted local socket, and UnixWriteTask moves them
 * back. Sessions are kept in socketsByFd under the returned descriptor, with their ids in usedIds,
 * and the socketsByFd monitor guards both collections. sessionFd marks the single client session,
 * whose copy tasks send a disconnect event when they end.
 */
package com.lanrilor.tunnel.client.knox;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.lanrilor.tunnel.client.StateStore;
import com.lanrilor.tunnel.client.fsm.TunnelEventsContract;
import com.lanrilor.tunnel.sdk.BaseSdkApplication;
import com.lanrilor.tunnel.util.VpnLogger;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Pairs each socket to the server with a local Unix domain socket pair and
 * copies data between them in both directions.
 */
public class KnoxSocketService {

    private static final String TAG = "KnoxSocketService: ";
    /**
     * Session ids currently in use; they are freed by removeSocket and shutdown, and are read and
     * changed only while holding the socketsByFd monitor.
     */
    private Set<Integer> usedIds = new HashSet<>();
    /**
     * Keyed by the client socket's file descriptor, not by session id; its monitor also guards
     * usedIds.
     */
    private Map<Integer, SessionSockets> socketsByFd = new TreeMap<>();
    /**
     * Counter that only grows; ids are taken from it modulo Integer.MAX_VALUE - 1.
     */
    private int idCounter;
    /**
     * Descriptor from the most recent addClientSession call. The copy tasks compare their fd with
     * it to decide whether to send a disconnect event, and removeClientSession removes by it.
     */
    private int sessionFd;

    private KnoxSocketService() {
    }

    /**
     * The instance is created on the first call through the holder class, so JVM class
     * initialization yields one shared instance.
     */
    public static KnoxSocketService getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Advances the counter and takes the first value not in usedIds, claiming it under the same
     * lock that removals use. For example, with idCounter at 4 and 5 still in use, the first pass
     * gets 5 and loops, and the second gets 6 and returns it. When the counter reaches 2147483646
     * the modulo yields 0.
     */
    private int allocateId() {
        int ret;
        while (true) {
            ret = ++idCounter;
            ret = ret % (Integer.MAX_VALUE - 1);

            synchronized (socketsByFd) {
                if (!usedIds.contains(ret)) {
                    usedIds.add(ret);
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Increments and notifies under the lock's own monitor. A thread in awaitNotification
     * therefore either sees the new count before it waits or is woken by notifyAll. A null lock
     * does nothing.
     */
    private void notifyWaiters(AtomicInteger lock) {
        if (lock != null) {
            synchronized (lock) {
                VpnLogger.info(TAG + "Notifying the waiting threads");
                lock.incrementAndGet();
                lock.notifyAll();
            }
        }
    }

    /**
     * Waits until the listener has notified the given number of times, or has ended without doing
     * so, checking every 500 ms.
     */
    private void awaitNotification(AtomicInteger lock, int count, Future<?> listener) throws InterruptedException {
        // The count is cumulative: registerSocket waits for 1 (listener bound) and then for 2
        // (connection accepted). If the listener task finishes, for example after throwing, the
        // wait ends without the count being reached and the caller proceeds anyway.
        synchronized (lock) {
            while (lock.get() < count && !listener.isDone()) {
                VpnLogger.info(TAG + "Waiting to be notified");
                lock.wait(500);
            }
        }
    }

    /**
     * Registers client socket with knox and return file descriptor of socket
     *
     * @param sockets the session's sockets
     * @return filedescriptor of socket
     */
    private int registerSocket(SessionSockets sockets)
            throws InterruptedException, IOException, NoSuchFieldException, IllegalAccessException {

        File cacheDir = BaseSdkApplication.getAppContext().getCacheDir();
        // The path joins the cache directory, File.pathSeparator and "tunnel_" with the session
        // id, so sessions with different ids get different paths.
        String sessionSocketAddress =
                cacheDir.getAbsolutePath() + File.pathSeparator + "tunnel_" + String.valueOf(sockets.getSessionId());

        VpnLogger.debug(TAG + "Adding Socket " + sockets.getSessionId()
                + " " + sessionSocketAddress);

        AtomicInteger lock = new AtomicInteger();

        // The client socket is created before the listener starts but is connected only after the
        // first notification.
        sockets.setClientLocalSocket(new LocalSocket(LocalSocket.SOCKET_STREAM));

        Future<?> listener = StateStore.getInstance().getThreadPoolExecutor().submit(new UnixListenTask(
                sockets, sessionSocketAddress, lock));

        // Waits for the listener to bind before connect; connecting too early fails because the
        // path is not yet bound.
        awaitNotification(lock, 1, listener);

        LocalSocketAddress localSocketAddress = new LocalSocketAddress(sessionSocketAddress,
                LocalSocketAddress.Namespace.FILESYSTEM);

        // This socket's descriptor is what registerSocket returns. The listener's accept returns
        // the peer end, which is stored as the server local socket.
        sockets.getClientLocalSocket().connect(localSocketAddress);

        // The copy tasks below read the server local socket, which is set only once accept has
        // returned, so this second wait has to come first.
        awaitNotification(lock, 2, listener);

        VpnLogger.debug(TAG + "Client Connected To Server " + sockets.getSessionId());

        // Read the raw fd of the client socket via reflection
        FileDescriptor fileDescriptor = sockets.getClientLocalSocket().getFileDescriptor();
        // Relies on the platform FileDescriptor having a private int field named descriptor. If
        // the field is missing, NoSuchFieldException propagates after both local sockets are
        // already connected.
        Field f = fileDescriptor.getClass().getDeclaredField("descriptor");
        f.setAccessible(true);
        int fd = (Integer) f.get(fileDescriptor);
        f.setAccessible(false);

        VpnLogger.info(TAG + "Socket FD for " + sockets.getSessionId() + " is " + fd);

        // Registered before the copy tasks start, so removeSocket can find the session as soon as
        // data flows.
        synchronized (socketsByFd) {
            socketsByFd.put(fd, sockets);
        }

        // Server to Knox: bytes from the server socket are written to the server local socket and
        // come out of the client socket whose descriptor is returned.
        StateStore.getInstance().getThreadPoolExecutor().submit(new UnixReadTask(fd,
                sockets.getSslSocket().getInputStream(),
                sockets.getServerLocalSocket().getOutputStream()));

        // Knox to server: bytes written to the returned descriptor arrive on the server local
        // socket and are forwarded to the server socket.
        StateStore.getInstance().getThreadPoolExecutor().submit(new UnixWriteTask(fd,
                sockets.getSslSocket().getOutputStream(),
                sockets.getServerLocalSocket().getInputStream()));

        return fd;
    }

    /**
     * Closes all three sockets and nulls each reference. The copy tasks end on the IO error the
     * closing causes. The socket file is deleted so the path can be bound again.
     */
    private void closeSockets(SessionSockets sockets) {
        // Each socket is closed on its own, and a failure on one is logged without stopping the
        // others. The ssl reference is cleared only if it was still open; an already closed socket
        // stays referenced.
        if (sockets.getSslSocket() != null && !sockets.getSslSocket().isClosed()) {
            try {
                sockets.getSslSocket().close();
            } catch (IOException e) {
                VpnLogger.errorWithException(TAG + "Error closing ssl socket", e);
            }
            sockets.setSslSocket(null);
        }
        if (sockets.getServerLocalSocket() != null) {
            LocalSocketAddress localSocketAddress = sockets.getServerLocalSocket().getLocalSocketAddress();
            if (localSocketAddress != null) {
                File file = new File(localSocketAddress.getName());
                if (file.exists()) {
                    file.delete();
                }
            }
            try {
                sockets.getServerLocalSocket().shutdownInput();
                sockets.getServerLocalSocket().shutdownOutput();
                sockets.getServerLocalSocket().close();
            } catch (IOException e) {
                VpnLogger.errorWithException(TAG + "Error closing unix socket", e);
            }
            sockets.setServerLocalSocket(null);
        }
        if (sockets.getClientLocalSocket() != null) {
            try {
                sockets.getClientLocalSocket().shutdownInput();
                sockets.getClientLocalSocket().shutdownOutput();
                sockets.getClientLocalSocket().close();
            } catch (IOException e) {
                VpnLogger.errorWithException(TAG + "Error closing unix socket", e);
            }
            sockets.setClientLocalSocket(null);
        }
    }

    /**
     * Registers client session with our server and returns its filedescriptor
     *
     * @param socket server socket
     * @return filedescriptor
     */
    public int addClientSession(Socket socket)
            throws IOException, InterruptedException,
            NoSuchFieldException, IllegalAccessException {

        VpnLogger.debug(TAG + "Adding Client Session Socket");
        // The session id only names the socket path and marks usage; callers use the returned
        // descriptor afterwards.
        int sessionId = allocateId();

        // Stored in sessionFd, replacing any earlier client session. From then on only this
        // session's copy tasks send disconnect events, and removeClientSession targets it.
        return sessionFd = registerSocket(new SessionSockets(sessionId, socket));
    }

    public int addUnixSocket(Socket socket, KnoxSocketInfo socketInfo)
            throws IOException, InterruptedException, NoSuchFieldException, IllegalAccessException {
        // This local variable shadows the field, so sessionFd is left unchanged and this session's
        // copy tasks send no disconnect event. The allocated id is replaced by the descriptor once
        // registration returns.
        int sessionFd = allocateId();
        sessionFd = registerSocket(new SessionSockets(sessionFd, socket));
        socketInfo.setUnixSocketFd(sessionFd);
        return sessionFd;
    }

    /**
     * Removes socket from knox socket collection and close it
     *
     * @param sessionId file descriptor of socket
     */
    public void removeSocket(int sessionId) {
        VpnLogger.debug(TAG + "Removing Socket " + sessionId);
        // Lookup is by descriptor, while usedIds is freed by the session's own id; an unknown
        // descriptor does nothing. Sockets are closed with the lock held, so id allocation and
        // other removals wait until closing is done.
        synchronized (socketsByFd) {
            SessionSockets sessionSockets = socketsByFd.get(sessionId);
            if (sessionSockets != null) {
                closeSockets(sessionSockets);
                socketsByFd.remove(sessionId);
                usedIds.remove(sessionSockets.getSessionId());
            }
        }
    }

    /**
     * Removes socket from knox socket collection and close it
     */
    public void removeClientSession() {
        VpnLogger.debug(TAG + "Removing Client Session Socket");
        // Uses whatever descriptor the most recent addClientSession stored.
        removeSocket(sessionFd);
    }

    public void scheduleClearSession() {
        // The removal runs on the pool, so this call returns before the sockets are closed.
        StateStore.getInstance().getThreadPoolExecutor().submit(new ClearSessionTask());
    }

    /**
     * Cleans Up everything...
     */
    public void shutdown() {
        VpnLogger.debug(TAG + "Shutdown");

        // The pool comes from StateStore, so shutdownNow stops everything submitted to it, not
        // just this class's tasks. Only then are the registered sessions closed under the lock and
        // both collections emptied.
        StateStore.getInstance().getThreadPoolExecutor().shutdownNow();
        synchronized (socketsByFd) {
            for (Map.Entry<Integer, SessionSockets> entry : socketsByFd.entrySet()) {
                closeSockets(entry.getValue());
            }
            socketsByFd.clear();
            usedIds.clear();
        }
    }

    /**
     * Mutable holder for one session's three sockets; closeSockets sets each reference to null as
     * it closes that socket.
     */
    public static class SessionSockets {
        private int sessionId;
        private Socket sslSocket; // from our server
        private LocalSocket clientLocalSocket; // to knox
        private LocalSocket serverLocalSocket; // from knox

        public SessionSockets(int sessionId, Socket sslSocket) {
            this.sessionId = sessionId;
            this.sslSocket = sslSocket;
        }

        public LocalSocket getClientLocalSocket() {
            return clientLocalSocket;
        }

        public int getSessionId() {
            return sessionId;
        }

        public LocalSocket getServerLocalSocket() {
            return serverLocalSocket;
        }

        public Socket getSslSocket() {
            return sslSocket;
        }

        public void setClientLocalSocket(LocalSocket clientLocalSocket) {
            this.clientLocalSocket = clientLocalSocket;
        }

        public void setServerLocalSocket(LocalSocket serverLocalSocket) {
            this.serverLocalSocket = serverLocalSocket;
        }

        public void setSslSocket(Socket sslSocket) {
            this.sslSocket = sslSocket;
        }
    }

    /**
     * Binds a Unix domain socket at the given path, wakes the waiting thread and
     * accepts one client connection as the session's server local socket, then closes the
     * listening socket.
     */
    private final class UnixListenTask implements Callable<String> {
        private SessionSockets session;
        private String socketPath;
        private AtomicInteger lock;

        public UnixListenTask(SessionSockets session, String socketPath, AtomicInteger lock) {
            this.session = session;
            this.socketPath = socketPath;
            this.lock = lock;
        }

        @Override
        public String call() throws Exception {
            VpnLogger.debug("KnoxUnixListenTask: Started " + session.getSessionId());
            // A leftover file at the path would make bind fail, so it is removed first.
            File file = new File(socketPath);
            if (file.exists()) {
                file.delete();
            }
            /*Create socket and bind to given address*/
            LocalSocket localSocket = new LocalSocket();

            LocalSocketAddress localSocketAddress =
                    new LocalSocketAddress(socketPath, LocalSocketAddress.Namespace.FILESYSTEM);
            localSocket.bind(localSocketAddress);

            // Built on the bound socket's descriptor, so the server listens at the path just
            // bound.
            LocalServerSocket server = new LocalServerSocket(localSocket.getFileDescriptor());

            VpnLogger.debug("KnoxUnixListenTask: Listening " + session.getSessionId());

            /*Wake up them*/
            notifyWaiters(lock);

            // accept blocks until registerSocket connects after the first notification. If bind or
            // accept throws, no further notification is sent, and the waiting thread gets out only
            // because this task is done.
            synchronized (session) {
                LocalSocket serverSocket = server.accept();
                session.setServerLocalSocket(serverSocket);
            }
            // Only one connection is accepted; the bound descriptor is localSocket's, which server
            // only borrows, so both are closed.
            server.close();
            localSocket.close();

            /*Wake up them again*/
            notifyWaiters(lock);

            VpnLogger.debug("KnoxUnixListenTask: Server received Client connection "
                    + session.getSessionId());
            return null;
        }
    }

    /**
     * Copies data from the ssl socket to the local unix socket.
     */
    private final class UnixReadTask implements Callable<String> {
        InputStream input;
        OutputStream output;
        int fd;

        public UnixReadTask(int fd, InputStream sslIn, OutputStream knoxOut) {
            this.fd = fd;
            this.input = sslIn;
            this.output = knoxOut;
        }

        @Override
        public String call() {
            VpnLogger.debug("KnoxUnixReadTask: Started " + fd);

            // A read of 0 writes nothing and loops, and a read of -1 ends the copy normally. The
            // streams are left open here; closeSockets closes them.
            byte[] data = new byte[4096];
            int ret_val;
            // Loops until end of stream. Timeouts and unexpected errors retry; an IO error ends
            // the copy.
            while (true) {
                try {
                    do {
                        ret_val = input.read(data);
                        VpnLogger.debug("KnoxUnixReadTask: Read " + ret_val);
                        if (ret_val > 0) {
                            output.write(data, 0, ret_val);
                        }
                    } while (ret_val != -1);
                    break;
                } catch (SocketTimeoutException exception) {
                    VpnLogger.debugWithException("KnoxUnixReadTask: SocketTimeout during read", exception);
                } catch (IOException exception) {
                    VpnLogger.errorWithException("KnoxUnixReadTask: IO Error during read", exception);
                    // a reset or closed socket fails again at once, so the copy ends here
                    break;
                } catch (Exception exception) {
                    VpnLogger.errorWithException("KnoxUnixReadTask: Error during read", exception);
                }
            }

            // Only the client session's tasks send the event. The read and write tasks each check,
            // so the end of one session can send two disconnect events.
            if (fd == sessionFd) {
                StateStore.getInstance().getEventSender().sendEvent(TunnelEventsContract
                        .obtain(TunnelEventsContract.EventType.DISCONNECT_NOTIFICATION));
            }
            VpnLogger.debug("KnoxUnixReadTask: Finished " + fd);
            return null;
        }
    }

    /**
     * Copies data from the local unix socket to the ssl socket.
     */
    private final class UnixWriteTask implements Callable<String> {
        InputStream input;
        OutputStream output;
        int fd;

        public UnixWriteTask(int fd, OutputStream sslOut, InputStream knoxIn) {
            this.fd = fd;
            this.output = sslOut;
            this.input = knoxIn;
        }

        @Override
        public String call() throws Exception {
            VpnLogger.debug("KnoxUnixWriteTask: Started " + fd);

            byte[] data = new byte[4096];

            int ret_val;
            // Same loop as UnixReadTask in the other direction: timeouts and unexpected exceptions
            // retry, while end of stream or an IO error stops it.
            while (true) {
                try {
                    do {
                        ret_val = input.read(data);
                        VpnLogger.debug("KnoxUnixWriteTask: Read " + ret_val);
                        if (ret_val > 0) {
                            output.write(data, 0, ret_val);
                        }
                    } while (ret_val != -1);
                    break;
                } catch (SocketTimeoutException exception) {
                    VpnLogger.debugWithException("KnoxUnixWriteTask: SocketTimeout during read", exception);
                } catch (IOException exception) {
                    VpnLogger.errorWithException("KnoxUnixWriteTask: IO Error during read", exception);
                    // a reset or closed socket fails again at once, so the copy ends here
                    break;
                } catch (Exception exception) {
                    VpnLogger.errorWithException("KnoxUnixWriteTask: Error during read", exception);
                }
            }

            // sessionFd is read when the task finishes, so a client session already replaced by a
            // newer one sends no event.
            if (fd == sessionFd) {
                StateStore.getInstance().getEventSender().sendEvent(TunnelEventsContract
                        .obtain(TunnelEventsContract.EventType.DISCONNECT_NOTIFICATION));
            }
            VpnLogger.debug("KnoxUnixWriteTask: Finished " + fd);
            return null;
        }
    }

    private final class ClearSessionTask implements Callable<String> {
        public ClearSessionTask() {
        }

        @Override
        public String call() throws Exception {
            VpnLogger.debug("ClearClientSessionTask: Started ");
            // Removes whichever descriptor sessionFd holds when the task runs, not when it was
            // scheduled.
            removeClientSession();
            return null;
        }
    }

    private static class InstanceHolder {
        /**
         * Created once, when InstanceHolder is first loaded.
         */
        private static final KnoxSocketService instance = new KnoxSocketService();
    }

}
