/*
 * Bridges a binder callback to a plain listener. requestCertificate hands the stored user name,
 * password and a local ICertificateReceiver stub to the SDK service. When the remote side calls
 * that stub, the certificates are passed on to the CertificateCallback given at construction.
 */
package com.lanrilor.sdk;

import android.os.RemoteException;
import android.util.Log;

import com.lanrilor.bizlib.model.CertificateDefinition;

import java.util.List;

public class CertificateRequester {

    CertificateCallback callback;
    private String userName;
    private String password;
    private final ICertificateReceiver.CertificateReceiverStub certificateReceiver =
            new ICertificateReceiver.CertificateReceiverStub() {
                @Override
                public void onCertificatesReceived(List<CertificateDefinition> certs) throws RemoteException {
                    // Runs on whichever thread delivers the binder call, which need not be the
                    // main thread. The callback field is read at that moment.
                    CertificateRequester.this.callback.onCertificatesAvailable(certs);
                }
            };

    public CertificateRequester(final String userName, final String password,
                                final CertificateCallback certRequestCallback) {
        this.userName = userName;
        this.password = password;
        this.callback = certRequestCallback;
    }

    /**
     * Returns whatever int registerCallback yields, passing the credentials unchanged.
     */
    public int requestCertificate() throws LanriLorSDKException, RemoteException {
        final LanriLorSdkService service = SDKManager.getLanriLorSDKServiceInstance();
        Log.i("LanriLorSDK", "CertAuth: Request Cert from Service");
        return service.registerCallback(this.userName, this.password, this.certificateReceiver);
    }
}
