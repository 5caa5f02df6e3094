package com.lanrilor.net;

import android.text.TextUtils;

import com.lanrilor.core.LanriLorDate;
import com.lanrilor.core.Preconditions;
import com.lanrilor.util.AppLogger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Abstract class for HMAC headers, writes the signature header required for HMAC authentication.
 */
public abstract class BaseHMACHeader implements Serializable {

    /**
     * Every text field defaults to "" rather than null, so that buildStringToSign never
     * concatenates the word "null" into the signed string.
     */
    String groupId = "";
    String signatureVersion = "1";
    String deviceUid = "";
    String requestMethod = "";
    String deviceUidHeader = "";

    String queryString = "";

    /**
     * Stays null until getHeaders assigns it. Calling buildStringToSign before that throws a
     * NullPointerException.
     */
    LanriLorDate date = null;

    /**
     * The trailing newline ends the device line, so the query string follows directly after it in
     * the signed text.
     */
    String deviceUidFormat = "aw-device-uid:%s\n";

    String contentEncoding = "";
    String contentLanguage = "";
    String contentType = "";
    String ifModifiedSince = "";
    String ifMatch = "";
    String ifNoneMatch = "";
    String ifUnmodifiedSince = "";
    String range = "";

    public BaseHMACHeader(String groupId, String deviceUid)

    {
        // Initialization failures are only logged, so an object can be built with empty group and
        // device fields. Callers should check isValid before use.
        try {
            this.initialize(groupId, deviceUid);
        } catch (Exception e) {
            AppLogger.errorThrowable("Unexpected exception in HMAC initialization.", e);
        }

    }

    public BaseHMACHeader(String groupId, String deviceUid, String contentEncoding, String contentLanguage, String contentType, String ifModifiedSince, String ifMatch, String ifNoneMatch, String ifUnmodifiedSince, String range) {
        try {
            this.initialize(groupId, deviceUid);
            // A null optional header becomes "", which both keeps its line in the signed string
            // and stops getHeaders from sending it.
            this.contentEncoding = contentEncoding == null ? "" : contentEncoding;
            this.contentLanguage = contentLanguage == null ? "" : contentLanguage;
            this.contentType = contentType == null ? "" : contentType;
            this.ifModifiedSince = ifModifiedSince == null ? "" : ifModifiedSince;
            this.ifMatch = ifMatch == null ? "" : ifMatch;
            this.ifNoneMatch = ifNoneMatch == null ? "" : ifNoneMatch;
            this.ifUnmodifiedSince = ifUnmodifiedSince == null ? "" : ifUnmodifiedSince;
            this.range = range == null ? "" : range;
        } catch (Exception e) {
            AppLogger.errorThrowable("Unexpected exception in HMAC initialization.", e);
        }

    }


    /**
     * Assembles the string value, to be signed, which contains date, user id, path (query string), and headers
     *
     * @return The string containing the headers to be signed
     */
    String buildStringToSign() {
        // The field order and the "\n" separators are fixed. The server has to rebuild exactly
        // this text, so reordering or adding a field breaks verification. The date is formatted
        // again here, so it must match the Date header value.
        String stringToSign = this.requestMethod + "\n" + this.contentEncoding + "\n" + this.contentLanguage + "\n" + this.contentType + "\n" + this.date.formatDateTime() + "\n" + this.ifModifiedSince + "\n" + this.ifMatch + "\n" + this.ifNoneMatch + "\n" + this.ifUnmodifiedSince + "\n" + this.range + "\n" + this.deviceUidHeader + this.queryString + this.getBodyDigest();
        return stringToSign;
    }


    /**
     * Get a list of the headers needed on HTTP call to authenticate with a server.
     *
     * @return Map<String, String>
     */
    public Map<String, String> getHeaders() {

        // A fresh timestamp is taken on every call. It is set before computeSignature, so the
        // signature and the Date header use the same instant.
        this.date = new LanriLorDate();
        Map<String, String> headers = new HashMap<String, String>();

        headers.put("aw-auth-signature-version", this.signatureVersion);
        headers.put("aw-auth-signature-method", "HMAC-SHA256");
        headers.put("aw-auth-realm", "device");
        headers.put("aw-device-uid", this.deviceUid);
        headers.put("aw-auth-device-uid", this.deviceUid);

        headers.put("aw-auth-group-id", groupId);
        headers.put("Date", this.date.formatDateTime());
        // The value has the form "<deviceUid>:<base64 HMAC>". If signing fails, the signature part
        // is empty.
        headers.put("Authorization", deviceUid + ":" + this.computeSignature());

        // Optional headers are sent only when non-empty. Empty ones still take an empty line in
        // the signed string.
        if (!TextUtils.isEmpty(this.ifNoneMatch))
            headers.put("If-None-Match", this.ifNoneMatch);
        if (!TextUtils.isEmpty(this.contentType))
            headers.put("content-type", this.contentType);
        if (!TextUtils.isEmpty(this.contentEncoding))
            headers.put("content-encoding", this.contentEncoding);
        if (!TextUtils.isEmpty(this.contentLanguage))
            headers.put("Content-Language", this.contentLanguage);
        if (!TextUtils.isEmpty(this.ifModifiedSince))
            headers.put("If-Modified-Since", this.ifModifiedSince);
        if (!TextUtils.isEmpty(this.ifMatch))
            headers.put("If-Match", this.ifMatch);
        if (!TextUtils.isEmpty(this.ifUnmodifiedSince))
            headers.put("If-Unmodified-Since", this.ifUnmodifiedSince);
        if (!TextUtils.isEmpty(this.range))
            headers.put("Range", this.range);

        return headers;
    }

    public abstract String getSignature();

    /**
     * @return Returns the HMAC signature.
     */
    abstract String computeSignature();

    /**
     * @return Returns the digest of the request body.
     */
    abstract String getBodyDigest();

    /**
     * Initialize an HMACHeader instance with a group ID and a device id.
     *
     * @param groupId  organization group id for the tenant, can vary for the same client device.
     * @param deviceUid client device id
     */
    void initialize(String groupId, String deviceUid) {
        // Runs before groupId is stored, so the null fallback on the next line only matters if
        // requireNonEmpty lets a null through.
        Preconditions.requireNonEmpty(groupId);
        this.groupId = groupId == null ? "" : groupId;
        this.deviceUid = deviceUid;
        // For example, "abc" becomes "aw-device-uid:abc\n".
        this.deviceUidHeader = String.format(this.deviceUidFormat, new Object[]{deviceUid});

    }

    /**
     * Sets the request body to a specific object that will be hashed later.
     *
     * @param body Can be variable type, but only byte[] and File objects will be handled
     */
    public abstract void setBody(Object body);

    /**
     * Sets the request body to a specific object that will be hashed later, and set the content type parameter.
     *
     * @param body Can be variable type.
     */
    public abstract void setBodyWithType(Object body, String contentType);


    /**
     * Sets the query string portion of the HMAC.
     */
    public void setQueryString(String queryString) {
        this.queryString = queryString == null ? "" : queryString;
    }


    /**
     * Sets the request method.
     */
    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod == null ? "" : requestMethod;

    }

    /**
     * Checks whether this HMACHeader instance has required parameters.
     *
     * @return True if HMAC header has required properties, false otherwise.
     */
    public abstract boolean isValid();
}
