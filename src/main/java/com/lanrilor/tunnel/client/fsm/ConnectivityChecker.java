/*
 * Reports network availability; IdleStateHandler checks it before entering PREPARING.
 */
package com.lanrilor.tunnel.client.fsm;

public interface ConnectivityChecker {
    boolean isNetworkAvailable();
}
