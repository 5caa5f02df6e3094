package com.bradaria.credentialext;

/**
 * The derived-credential key stores the credentials app keeps, one for each use of a certificate.
 */
public enum KeyStoreType {
    /**
     * ordinal() follows declaration order, so reordering changes any ordinal that is kept or
     * compared.
     */
    SIGNATURE,
    ENCRYPTION,
    AUTHENTICATION
}
