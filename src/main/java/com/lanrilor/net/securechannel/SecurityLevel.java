/*
 * Lists the channel's security levels and converts them to and from integer codes and server
 * strings, mapping anything unrecognised to UNKNOWN.
 */
package com.lanrilor.net.securechannel;

public enum SecurityLevel {
    UNKNOWN(0), NONE(1), SIGN_AND_ENCRYPT(2);

    /**
     * The code argument is not stored; fromCode and toCode hold the mapping, for example 2 and
     * SIGN_AND_ENCRYPT.
     */
    private SecurityLevel(int securityLevelCode) {
    }

    public static SecurityLevel fromCode(int securityLevelCode) {
        switch(securityLevelCode) {
            case 1:
                return NONE;
            case 2:
                return SIGN_AND_ENCRYPT;
            default:
                return UNKNOWN;
        }
    }

    public static SecurityLevel fromString(String securityLevelString) {
        if(securityLevelString.equalsIgnoreCase(NONE.toString())) {
            return NONE;
        } else if(!securityLevelString.equalsIgnoreCase(SIGN_AND_ENCRYPT.toString()) && !"signEncrypt".equalsIgnoreCase(securityLevelString)) {
            return UNKNOWN;
        } else {
            return SIGN_AND_ENCRYPT;
        }
    }

    public static int toCode(SecurityLevel securityLevel) {
        return securityLevel == NONE?1:(securityLevel == SIGN_AND_ENCRYPT?2:0);
    }
}
