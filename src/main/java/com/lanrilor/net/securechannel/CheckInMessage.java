/*
 * Posts an encrypted check-in payload built from a SecureChannelConfig and turns the reply into a
 * HandshakeResult. getPostData creates a CheckInPayload, stores its random challenge and encrypts
 * it, so getChallenge returns null until the post body has been built. onResponse later parses the
 * reply with the same config's key and signing-certificate paths. A caller compares the two values
 * with HandshakeResult.matchesChallenge.
 */
package com.lanrilor.net.securechannel;

import android.text.TextUtils;

import com.lanrilor.core.Preconditions;
import com.lanrilor.net.HttpPostMessage;
import com.lanrilor.net.ServerAddress;
import com.lanrilor.util.AppLogger;

public class CheckInMessage extends HttpPostMessage {
    SecureChannelConfig config;
    HandshakeResult handshakeResult;
    private final String host;
    private String challenge;

    public CheckInMessage(SecureChannelConfig config, String host) {
        super(config.getServerUrl());
        this.config = config;
        this.host = host;
    }

    public String getChallenge() {
        return this.challenge;
    }

    public HandshakeResult getHandshakeResult() {
        if (this.handshakeResult == null) {
            return HandshakeResult.EMPTY;
        }
        return this.handshakeResult;
    }

    @Override
    protected int getConnectionTimeout() {
        return 300000;
    }

    @Override
    public String getContentType() {
        return "text/xml";
    }

    @Override
    public byte[] getPostData() {
        byte[] payload = null;
        CheckInPayload checkInPayload = CheckInPayload.create(this.config.getBundleId(), this.config.getCertificatePaths());

        if (checkInPayload != null) {
            this.challenge = checkInPayload.getChallenge();
            String strUid = this.config.getUid();
            AppLogger.infoWithTag("CheckinMessage", "uid length" + strUid.length());
            payload = checkInPayload.toEncryptedXml(strUid, this.config.getSigningCertPath());
        }

        return payload;
    }

    @Override
    public ServerAddress getServerAddress() {
        return ServerAddress.create(this.host, true);
    }

    @Override
    protected int getSoTimeout() {
        return 300000;
    }

    @Override
    public void onResponse(byte[] bytes) {
        Preconditions.requireNonNull(bytes);
        String response = new String(bytes);

        // An empty reply leaves handshakeResult null, so getHandshakeResult returns EMPTY.
        if (!(TextUtils.isEmpty(response))) {
            this.handshakeResult = HandshakeResult.parseHandshake(response, this.config.getCertificatePaths(), this.config.getSigningCertPath());
        } else {
            AppLogger.debug("Empty response received from server.");
        }
    }
}
