/*
 * Releases one socket: when called, the task passes its unix descriptor to the socket service's
 * removeSocket and returns null.
 */
package com.lanrilor.tunnel.client.knox;

import java.util.concurrent.Callable;

public class SocketReleaseTask implements Callable<Void> {

    public SocketReleaseTask(int unixFd) {
        socketFd = unixFd;
    }

    @Override
    public Void call() {
        KnoxSocketService.getInstance().removeSocket(socketFd);
        return null;
    }

    int socketFd;
}
