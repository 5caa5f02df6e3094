package com.lanrilor.sdk.certificate.scep.network;

import androidx.annotation.Keep;

/**
 * The answer to a SCEPDataRequest: the body and its content type, or an error code (1 for a
 * network failure) with its description.
 */
@Keep
public class SCEPDataResponse {
    /**
     * This class sets no field; callers fill and read them directly.
     */
    public byte[] content;
    public String contentType;
    public int errorCode;
    public String errorDescription;
}
