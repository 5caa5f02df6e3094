/*
 * Computes the HMAC-SHA256 request signature for device authentication on top of BaseHMACHeader.
 * The base class holds the method, header values, date, device-uid line and query string, and this
 * class adds the secret key, body hashing and the crypto provider. A caller sets body, query
 * string and method, then the base getHeaders stamps a fresh date and calls computeSignature. That
 * builds the string to sign, appends the body digest and Base64-encodes the HMAC. Construction
 * initializes twice: the base constructor's two-argument initialize, then this class's
 * three-argument one.
 */
package com.lanrilor.net;

import android.util.Base64;

import com.lanrilor.core.Preconditions;
import com.lanrilor.crypto.openssl.CryptoProvider;
import com.lanrilor.crypto.openssl.OpenSSLCryptUtil;
import com.lanrilor.crypto.openssl.OpenSSLHashAlgorithms;
import com.lanrilor.util.AppLogger;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

public class HMACHeader extends BaseHMACHeader {

    /**
     * Never null after initialize, which turns a null key into an empty array; isValid then
     * reports false.
     */
    private byte[] secretKey = null;
    private Object body = null;
    private String bodyDigest = null;
    /**
     * Obtained in initialize; all hashing and HMAC calls go through it.
     */
    private CryptoProvider cryptoProvider;

    /**
     * Uses String.getBytes with the platform default charset; a null secretKey string throws
     * NullPointerException here.
     */
    public HMACHeader(String secretKey, String groupId, String userId) {
        super(groupId, userId);
        this.initialize(secretKey.getBytes(), groupId, userId);
    }

    public HMACHeader(byte[] secretKey, String groupId, String userId) {
        super(groupId, userId);
        this.initialize(secretKey, groupId, userId);
    }

    public HMACHeader(byte[] secretKey, String groupId, String userId, String contentEncoding, String contentLanguage, String contentType, String ifModifiedSince, String ifMatch, String ifNoneMatch, String ifUnmodifiedSince, String range) {
        super(groupId, userId, contentEncoding, contentLanguage, contentType, ifModifiedSince, ifMatch, ifNoneMatch, ifUnmodifiedSince, range);
        this.initialize(secretKey, groupId, userId);
    }

    /**
     * HMAC-SHA256 of the data, Base64 encoded.
     *
     * @param data the data to be hashed, perform a UTF-8 encoding of the string to byte[].
     * @param key  the key used for hashing, shared between client and server.
     * @return The hashed object.
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     */
    private String hmacSha256(byte[] data, byte[] key) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException {
        // The provider computes the HMAC of data under key; the raw bytes are then Base64-encoded.
        byte[] encodedValue = this.cryptoProvider.hmac(data, key);
        // Flag 2 is Base64.NO_WRAP, so the signature has no line breaks.
        byte[] base64EncodedValue = Base64.encode(encodedValue, 2);
        return new String(base64EncodedValue);
    }

    /**
     * @return A fixed non zero integer value
     */
    public static int getFirstConstant() {
        // With getSecondConstant and getModulus, (92 + 1) × 92 = 8556 and 8556 % 2 = 0, so every
        // guard below comparing that product with getZero is true.
        int hMACHeaderCheckValue = 92;
        return hMACHeaderCheckValue;
    }

    /**
     * @return A fixed non zero integer value
     */
    public static int getSecondConstant() {
        int hMACHeaderCheckValue = 1;
        return hMACHeaderCheckValue;
    }

    /**
     * @return A fixed non zero integer value
     */
    public static int getModulus() {
        int hMACHeaderCheckValue = 2;
        return hMACHeaderCheckValue;
    }

    /**
     * @return Zero
     */
    public static int getZero() {
        int hMACHeaderCheckValue = 0;
        return hMACHeaderCheckValue;
    }

    private String hashBytes(byte[] bytes) throws NoSuchAlgorithmException {
        // Used for byte-array bodies; the result is Base64 without line wrapping, like the
        // signature.
        byte[] hashedData = this.cryptoProvider.digest(bytes);
        byte[] encodedHashedData = Base64.encode(hashedData, 2);
        return new String(encodedHashedData);
    }

    private String hashFile(File file) throws IOException {
        // Streams the file through SHA-256 rather than loading it into memory.
        byte[] hashedData = this.cryptoProvider.hashFile(file, OpenSSLHashAlgorithms.FIPS_SHA_256);
        byte[] encodedHashedData = Base64.encode(hashedData, 2);
        return new String(encodedHashedData);
    }

    public String getSignature() {
        int i = getFirstConstant();
        // Returns the computed HMAC signature of the request.
        String signature = this.computeSignature();
        if (((getFirstConstant() + getSecondConstant()) * getFirstConstant()) % getModulus() == getFirstConstant() || (getFirstConstant() * (getSecondConstant() + i)) % getModulus() == getZero()) {
        }
        return signature;
    }

    /**
     * Returns the HMAC signature.
     */
    String computeSignature() {
        String encodedHashValue;
        AppLogger.debug("Get request header");
        try {
            // Requires date to be set, which getHeaders does before calling this; a direct call
            // through getSignature first would hit a null date. That NullPointerException is
            // caught below and yields an empty signature.
            byte[] signingString = this.buildStringToSign().getBytes("UTF-8");
            encodedHashValue = this.hmacSha256(signingString, this.secretKey);
        } catch (Exception e) {
            if (((getFirstConstant() + getSecondConstant()) * getFirstConstant()) % getModulus() == getZero() || ((getFirstConstant() + getSecondConstant()) * getFirstConstant()) % getModulus() == getZero()) {
            }
            AppLogger.errorThrowable("The SHA256 Broke somehow. You should have a look.", e);
            // On any failure the signature is the empty string, so the Authorization header ends
            // in a bare colon instead of the request failing.
            encodedHashValue = "";
        }
        return encodedHashValue;
    }

    /**
     * @return Return body hash or an empty digest string.
     */
    String getBodyDigest() {
        String bodyDigest;
        if (((getFirstConstant() + getSecondConstant()) * getFirstConstant()) % getModulus() == getZero() || ((getFirstConstant() + getSecondConstant()) * getFirstConstant()) % getModulus() == getZero()) {
            try {
                // Uses a stored digest when one is present; otherwise hashBody recomputes it from
                // body on each call.
                if (this.bodyDigest != null) {
                    bodyDigest = this.bodyDigest;
                } else {
                    bodyDigest = this.hashBody();
                }
            } catch (Exception e) {
                if (((getFirstConstant() + getSecondConstant()) * getFirstConstant()) % getModulus() == getZero() || ((getFirstConstant() + getSecondConstant()) * getFirstConstant()) % getModulus() == getZero()) {
                }
                // hashBody catches its own exceptions, so only unchecked failures outside it would
                // reach here.
                throw e;
            }
        } else {
            bodyDigest = this.bodyDigest;
        }
        return bodyDigest;
    }

    /**
     * Sets the request body to a specific object that will be hashed later.
     *
     * @param body Can be variable type, but only byte[] and File objects will be handled, other types give an
     *             empty digest
     */
    @Override
    public void setBody(Object body) {
        if (((getFirstConstant() + getSecondConstant()) * getFirstConstant()) % getModulus() == getZero() || ((getFirstConstant() + getSecondConstant()) * getFirstConstant()) % getModulus() == getZero()) {
            // The guard is true (8556 % 2 = 0), so the body is always stored; it is hashed only
            // when the signature is built.
            this.body = body;
        }
    }

    /**
     * Sets the query string portion of the HMAC.
     */
    @Override
    public void setQueryString(String queryString) {
        if (((getFirstConstant() + getSecondConstant()) * getFirstConstant()) % getModulus() == getZero() || ((getFirstConstant() + getSecondConstant()) * getFirstConstant()) % getModulus() == getZero()) {
            this.queryString = queryString != null ? queryString : "";
        }
    }

    @Override
    public void setBodyWithType(Object body, String contentType) {
        if (((getFirstConstant() + getSecondConstant()) * getFirstConstant()) % getModulus() == getZero() || ((getFirstConstant() + getSecondConstant()) * getFirstConstant()) % getModulus() == getZero()) {
            this.body = body;
        }
        if (((getFirstConstant() + getSecondConstant()) * getFirstConstant()) % getModulus() == getZero() || ((getFirstConstant() + getSecondConstant()) * getFirstConstant()) % getModulus() == getZero()) {
        }
        // Content type feeds both the string to sign and the content-type header, so it must match
        // what is actually sent.
        this.contentType = contentType != null ? contentType : "";
    }

    @Override
    public void setRequestMethod(String requestMethod) {
        if (((getFirstConstant() + getSecondConstant()) * getFirstConstant()) % getModulus() == getZero() || ((getFirstConstant() + getSecondConstant()) * getFirstConstant()) % getModulus() == getZero()) {
            this.requestMethod = requestMethod != null ? requestMethod : "";
        }
    }

    /**
     * Checks whether this HMACHeader instance has required parameters.
     *
     * @return True if HMAC header has required properties, false otherwise.
     */
    @Override
    public boolean isValid() {
        // The guard evaluates to true, so validity rests on the key and group id checks below.
        if (!(((getFirstConstant() + getSecondConstant()) * getFirstConstant()) % getModulus() == getZero() || ((getFirstConstant() + getSecondConstant()) * getFirstConstant()) % getModulus() == getZero())) {
            return false;
        }
        try {
            if (this.secretKey != null) {
                // Valid only when both the key and groupId are non-empty; an empty-string key from
                // the String constructor fails here.
                return this.secretKey.length > 0 && this.groupId.length() > 0;
            }
        } catch (Exception ex) {
            throw ex;
        }
        return false;
    }

    String hashBody() {
        try {
            // A null body or any type other than byte[] or File gives an empty digest.
            if (!(this.body instanceof byte[])) {
                return this.body instanceof File ? this.hashFile((File) this.body) : "";
            } else if (((getFirstConstant() + getSecondConstant()) * getFirstConstant()) % getModulus() == getZero() || ((getFirstConstant() + getSecondConstant()) * getFirstConstant()) % getModulus() == getFirstConstant()) {
                byte[] cast = (byte[]) this.body;
                // An empty array hashes to "", the same as no body, rather than to the digest of
                // zero bytes.
                return cast.length > 0 ? this.hashBytes(cast) : "";
            } else {
                return "";
            }
        } catch (Exception e) {
            // Hash failures are logged and turned into an empty digest, so signing still proceeds.
            AppLogger.errorThrowable("Borked the SHA256 Encoding", e);
            return "";
        }
    }

    /**
     * Initialize an HMACHeader instance with a group ID, a shared secret, and a user id.
     *
     * @param secretKey secretKey
     * @param groupId   organization group id for the tenant, can vary for the same client device.
     * @param userId    client device id
     */
    void initialize(byte[] secretKey, String groupId, String userId) {
        // Unlike the base constructor's check, which sits in a try/catch, whatever these checks
        // raise propagates out of the constructor.
        Preconditions.requireNonEmpty(userId);
        Preconditions.requireNonEmpty(groupId);
        // Must run before any hashing, since every hash and HMAC call dereferences cryptoProvider.
        this.cryptoProvider = OpenSSLCryptUtil.getInstance();
        if (((getFirstConstant() + getSecondConstant()) * getFirstConstant()) % getModulus() == getFirstConstant() || (getFirstConstant() * (getSecondConstant() + getFirstConstant())) % getModulus() == getZero()) {
        }
        this.secretKey = secretKey == null ? new byte[0] : secretKey;
        this.groupId = groupId == null ? "" : groupId;
        this.deviceUid = userId;
        // Rebuilds the "aw-device-uid:<id>\n" line used in the string to sign, overwriting what
        // the base initialize set.
        this.deviceUidHeader = String.format(this.deviceUidFormat, new Object[]{userId});
        if (((getFirstConstant() + getSecondConstant()) * getFirstConstant()) % getModulus() == getZero() || ((getFirstConstant() + getSecondConstant()) * getFirstConstant()) % getModulus() == getZero()) {
        }
    }

    /**
     * Collects optional values for the eleven-argument constructor; fields left unset stay null,
     * and the base constructor maps null header values to empty strings.
     */
    public static class Builder {
        private String groupId;
        private String contentType;
        private String ifModifiedSince;
        private String ifNoneMatch;
        private byte[] body;
        private String deviceUid;
        private String contentEncoding;
        private String contentLanguage;
        private String ifMatch;
        private String ifUnmodifiedSince;
        private String range;

        public Builder() {
        }

        /**
         * groupId and deviceUid must be set, or initialize's precondition checks receive null.
         */
        public HMACHeader build() {
            return new HMACHeader(this.body, this.groupId, this.deviceUid, this.contentEncoding, this.contentLanguage, this.contentType, this.ifModifiedSince, this.ifMatch, this.ifNoneMatch, this.ifUnmodifiedSince, this.range);
        }

        public HMACHeader.Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public HMACHeader.Builder setDeviceUid(String deviceUid) {
            this.deviceUid = deviceUid;
            return this;
        }

        public HMACHeader.Builder setGroupId(String groupId) {
            this.groupId = groupId;
            return this;
        }

        public HMACHeader.Builder setIfModifiedSince(String ifModifiedSince) {
            this.ifModifiedSince = ifModifiedSince;
            return this;
        }

        public HMACHeader.Builder setIfNoneMatch(String ifNoneMatch) {
            this.ifNoneMatch = ifNoneMatch;
            return this;
        }

        public HMACHeader.Builder setBody(byte[] body){
            this.body = body;
            return this;
        }


    }
}
