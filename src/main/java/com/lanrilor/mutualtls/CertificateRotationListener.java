package com.lanrilor.mutualtls;

/**
 * Listener for certificate renewals. It will be notified when it is time for the client certificate to be renewed.
 */
public interface CertificateRotationListener {


    /**
     * Called when certificate renewal is needed.
     */
    void onRotationRequired(String translatable_ClientUUID, int days, long certThumb);
}
