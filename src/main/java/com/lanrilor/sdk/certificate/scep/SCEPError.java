package com.lanrilor.sdk.certificate.scep;

/**
 * An error code of the SCEP client with its description.
 */
public class SCEPError {
    /**
     * The description ends in ": " so the cause text can follow it directly.
     */
    public static final SCEPError NETWORK_ERROR = new SCEPError(1, "Network error: ");
    /**
     * Codes 1 and 2 are used by these two errors.
     */
    public static final SCEPError KEYSTORE_ERROR = new SCEPError(2, "Could not read the PKCS12 key store");

    private final int errorCode;
    private final String errorDescription;

    public SCEPError(int errorCode, String errorDescription) {
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
