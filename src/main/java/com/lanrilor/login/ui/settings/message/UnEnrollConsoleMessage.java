/*
 * Sends an HMAC-signed GET to the unenroll command path for one device uid on the given host.
 */
package com.lanrilor.login.ui.settings.message;

import com.lanrilor.net.HMACHeader;
import com.lanrilor.net.HttpGetMessage;
import com.lanrilor.net.ServerAddress;

public class UnEnrollConsoleMessage extends HttpGetMessage {

    private final String host;
    private final String uid;

    public UnEnrollConsoleMessage(String host, HMACHeader hmacHeader, String uid) {
        super("");
        this.host = host;
        this.uid = uid;
        setHMACHeader(hmacHeader);
    }

    @Override
    public ServerAddress getServerAddress() {
        final ServerAddress serverAddress = ServerAddress.create(host, false);

        // The uid is inserted as given. For example, uid "abc" gives
        // /deviceservices/awmdmsdk/v1/platform/5/uid/abc/command/unenroll.
        serverAddress.setPath(String.format("/deviceservices/awmdmsdk/v1/platform/5/uid/%s/command/unenroll", uid));
        return serverAddress;
    }
}
