package com.lanrilor.keymanagement.unifiedpin.token;

/**
 * Data passed to the sendEscrowKey method in {@link com.lanrilor.keymanagement.unifiedpin.escrow.DefaultEscrowKeyManager}:
 * the key, its alias, the HMAC token, the server URL and the enrollment user id.
 */
public interface EscrowRecord {

    /**
     * Gets the key bytes.
     *
     * @return the raw bytes of the key
     */
    byte[] getKey();

    /**
     * Get the label associated with the key.
     *
     * @return the string alias of the entry
     */
    String getAlias();

    /**
     * Gets the HMAC token used to authenticate the request.
     *
     * @return the string token
     */
    String getToken();

    /**
     * Gets the server URL.
     *
     * @return the server URL
     */
    String getServerUrl();

    /**
     * Each setter replaces its value in place.
     */
    void setToken(String token);

    /**
     * Gets the user ID that was assigned at enrollment.
     *
     * @return long user ID
     */
    long getEnrollmentUserId();

    void setServerUrl(String serverUrl);

    void setKey(byte[] key);

    /**
     * DefaultEscrowKeyManager leaves the user id unset when it clears a key, so fetch and post
     * code treat -1 and values of 0 or below specially.
     */
    void setEnrollmentUserId(long value);

    void setAlias(String alias);
}
