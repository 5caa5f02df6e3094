package com.lanrilor.keymanagement.unifiedpin.escrow;

import com.lanrilor.keymanagement.unifiedpin.token.EscrowRecord;

/**
 * Plain implementation of the EscrowRecord interface holding the key bytes, the alias
 * associated with it, the HMAC token, the server URL and the enrollment user id.
 */
public class DefaultEscrowRecord implements EscrowRecord {
    /**
     * A plain mutable holder that keeps the arrays it is given without copying them; the
     * no-argument constructor leaves every field null or 0.
     */
    private long enrollmentUserId;
    private String token;
    private byte[] key;
    private String alias;
    private String serverUrl;

    /**
     * Creates an empty record.
     */
    public DefaultEscrowRecord() {
    }

    /**
     * Creates a new escrow record with everything that is needed to post the key to the server.
     *
     * @param alias  the label associated with the key
     * @param key    the actual bytes for the key
     * @param token  the authentication token stored for HMAC
     * @param serverUrl the server host name
     * @param enrollmentUserId the user ID that is assigned at enrollment time
     */
    public DefaultEscrowRecord(String alias, byte[] key, String token, String serverUrl, long enrollmentUserId) {
        // Each field is set through its setter, so a subclass that overrides a setter also sees
        // values passed to this constructor.
        setAlias(alias);
        setKey(key);
        setToken(token);
        setServerUrl(serverUrl);
        setEnrollmentUserId(enrollmentUserId);
    }


    @Override
    public byte[] getKey() {
        return key;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public String getServerUrl() {
        return serverUrl;
    }

    @Override
    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public long getEnrollmentUserId() {
        return enrollmentUserId;
    }

    @Override
    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    @Override
    public void setKey(byte[] key) {
        this.key = key;
    }

    @Override
    public void setEnrollmentUserId(long enrollmentUserId) {
        this.enrollmentUserId = enrollmentUserId;
    }

    @Override
    public void setAlias(String alias) {
        this.alias = alias;
    }

}
