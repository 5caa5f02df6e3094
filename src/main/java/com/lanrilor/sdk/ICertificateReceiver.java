/*
 * A binder interface in AIDL style with one call, onCertificatesReceived. CertificateReceiverStub
 * registers itself under the descriptor string, and onTransact unmarshals incoming transactions
 * into that method.
 */
package com.lanrilor.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lanrilor.bizlib.model.CertificateDefinition;

import java.util.ArrayList;
import java.util.List;

public interface ICertificateReceiver extends IInterface {

    public abstract void onCertificatesReceived(List<CertificateDefinition> certificates)
            throws RemoteException;

    public static abstract class CertificateReceiverStub
            extends Binder implements ICertificateReceiver {

        public CertificateReceiverStub() {
            attachInterface(this, "com.lanrilor.sdk.ICertificateReceiver");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                default:
                    return super.onTransact(code, data, reply, flags);
                // 1598968902 is IBinder.INTERFACE_TRANSACTION. The reply carries the descriptor so
                // a caller can check which interface this binder implements.
                case 1598968902:
                    reply.writeString("com.lanrilor.sdk.ICertificateReceiver");
                    return true;
                // Transaction 1 must start with the descriptor token, followed by a typed list of
                // CertificateDefinition. The list is written back into the reply after the
                // callback returns.
                case 1:
                    data.enforceInterface("com.lanrilor.sdk.ICertificateReceiver");
                    ArrayList<CertificateDefinition> certs = data.createTypedArrayList(
                            CertificateDefinition.CREATOR);
                    onCertificatesReceived(certs);
                    reply.writeNoException();
                    reply.writeTypedList(certs);
                    return true;
            }
        }
    }
}
