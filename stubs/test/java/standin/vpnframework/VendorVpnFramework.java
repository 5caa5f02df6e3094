package standin.vpnframework;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.robolectric.shadows.ShadowBinder;

import java.util.List;

/**
 * Stand-in, for the JVM host only, for the device vendor's VPN framework, which cannot be had. The
 * framework runs as the system user (uid 1000) and drives a VPN provider app through the binder
 * the provider's service returns: it creates, reads, lists, starts, stops and removes the
 * provider's connections by the transaction codes of the provider contract
 * (app.vpn.aidl.KnoxVpnService). Calls made as another user show how the provider treats them.
 */
public final class VendorVpnFramework {
    private static final String DESCRIPTOR = "com.sec.enterprise.mdm.services.vpn.knoxvpn.IKnoxVpnService";
    public static final int SYSTEM_UID = 1000;

    private final IBinder provider;
    private int callingUid = SYSTEM_UID;

    public VendorVpnFramework(IBinder provider) {
        this.provider = provider;
    }

    /** Makes the following calls as the given user. */
    public VendorVpnFramework callingAs(int uid) {
        callingUid = uid;
        return this;
    }

    public int createConnection(String profileJson) throws RemoteException {
        return readInt(call(1, profileJson));
    }

    public int startConnection(String profileName) throws RemoteException {
        return readInt(call(2, profileName));
    }

    public List<String> getAllConnections() throws RemoteException {
        Parcel reply = call(3, null);
        try {
            return reply.createStringArrayList();
        } finally {
            reply.recycle();
        }
    }

    public String getConnection(String profileName) throws RemoteException {
        Parcel reply = call(4, profileName);
        try {
            return reply.readString();
        } finally {
            reply.recycle();
        }
    }

    public int getState(String profileName) throws RemoteException {
        return readInt(call(10, profileName));
    }

    public int stopConnection(String profileName) throws RemoteException {
        return readInt(call(11, profileName));
    }

    public int removeConnection(String profileName) throws RemoteException {
        return readInt(call(14, profileName));
    }

    private Parcel call(int code, String argument) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int previousUid = android.os.Binder.getCallingUid();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            if (code != 3) {
                data.writeString(argument);
            }
            // The provider sees this uid only through Robolectric's ShadowBinder; a real binder
            // call takes the caller's uid from the kernel.
            ShadowBinder.setCallingUid(callingUid);
            provider.transact(code, data, reply, 0);
            reply.setDataPosition(0);
            reply.readException();
            return reply;
        } finally {
            ShadowBinder.setCallingUid(previousUid);
            data.recycle();
        }
    }

    private static int readInt(Parcel reply) {
        try {
            return reply.readInt();
        } finally {
            reply.recycle();
        }
    }
}
