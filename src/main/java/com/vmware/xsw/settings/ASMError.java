package com.vmware.xsw.settings;

import androidx.annotation.Keep;

/**
 * Error a settings operation reports: the code and identifiers a provider gives through
 * Context.setError.
 */
@Keep
public final class ASMError {
    public final int code;
    public final String errorIdentifier;
    public final String reason;

    public ASMError(int code, String errorIdentifier, String reason) {
        this.code = code;
        this.errorIdentifier = errorIdentifier;
        this.reason = reason;
    }

    /**
     * errorIdentifier and reason may be null. In that case they print as "null" in this text.
     */
    @Override
    public String toString() {
        return "ASMError(" + code + ", " + errorIdentifier + ", " + reason + ")";
    }
}
