/*
 * Checked exception carrying only a message, so callers must catch or declare it.
 */
package com.lanrilor.mutualtls;

public class ClientTLSCertificateStorageException extends Exception {
    public ClientTLSCertificateStorageException(String s) {
        super(s);
    }
}
