/*
 * Defines a Binder interface for querying and configuring named VPN profiles and their
 * certificates, together with the server-side Stub that unpacks incoming transactions. A caller
 * sends a transaction code and a Parcel. For codes 1 to 16, onTransact checks the interface
 * descriptor, reads the arguments in a fixed order, calls the matching abstract method, and writes
 * a no-exception marker followed by the result. A concrete subclass of Stub supplies the sixteen
 * methods. The Stub keeps no state of its own. The order of reads and writes in each case must
 * match what the calling side writes and reads.
 */
package app.vpn.aidl;

import android.app.enterprise.CertificateInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface KnoxVpnService extends IInterface {

    /**
     * The Stub extends Binder so it can receive transactions, and it leaves all sixteen interface
     * methods to a subclass.
     */
    abstract class Stub extends Binder implements KnoxVpnService {

        public Stub() {
            // Attaching the descriptor makes queryLocalInterface with that same string return this
            // object, so in-process callers can call it directly without marshalling.
            attachInterface(this, "com.sec.enterprise.mdm.services.vpn.knoxvpn.IKnoxVpnService");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Every code except this one special value goes through the switch. The special value
            // is answered by writing only the descriptor string, with no enforceInterface check
            // and no exception marker.
            if (code != 1598968902) {
                // Only case 16 uses this variable. It starts false, so a zero flag from the caller
                // leaves the setting disabled.
                boolean enabled = false;
                switch (code) {
                    case 1:
                        // Each case first checks that the caller wrote the same descriptor at the
                        // head of the Parcel. If it does not match, enforceInterface throws and no
                        // method runs.
                        data.enforceInterface("com.sec.enterprise.mdm.services.vpn.knoxvpn.IKnoxVpnService");
                        int vpnType = getVpnType(data.readString());
                        // The status marker must come before the result, because the caller reads
                        // the exception status first and only then reads the int.
                        reply.writeNoException();
                        reply.writeInt(vpnType);
                        return true;
                    case 2:
                        data.enforceInterface("com.sec.enterprise.mdm.services.vpn.knoxvpn.IKnoxVpnService");
                        int status = getVpnStatus(data.readString());
                        reply.writeNoException();
                        reply.writeInt(status);
                        return true;
                    case 3:
                        data.enforceInterface("com.sec.enterprise.mdm.services.vpn.knoxvpn.IKnoxVpnService");
                        List<String> vpnNames = getVpnProfileNames();
                        reply.writeNoException();
                        // A null list is written as length -1, so the caller can tell it apart
                        // from an empty list.
                        reply.writeStringList(vpnNames);
                        return true;
                    case 4:
                        data.enforceInterface("com.sec.enterprise.mdm.services.vpn.knoxvpn.IKnoxVpnService");
                        String vpnName = getVpnName(data.readString());
                        reply.writeNoException();
                        reply.writeString(vpnName);
                        return true;
                    case 5:
                        data.enforceInterface("com.sec.enterprise.mdm.services.vpn.knoxvpn.IKnoxVpnService");
                        // The arguments are read in parameter order: a string, a byte array, then
                        // a second string. Swapping any two reads would misalign every field after
                        // them. The boolean result is sent as the int 1 or 0.
                        boolean installed = installCertificate(data.readString(), data.createByteArray(), data.readString());
                        reply.writeNoException();
                        reply.writeInt(installed ? 1 : 0);
                        return true;
                    case 6:
                        data.enforceInterface("com.sec.enterprise.mdm.services.vpn.knoxvpn.IKnoxVpnService");
                        boolean installed2 = importKey(data.readString(), data.createByteArray());
                        reply.writeNoException();
                        reply.writeInt(installed2 ? 1 : 0);
                        return true;
                    case 7:
                        data.enforceInterface("com.sec.enterprise.mdm.services.vpn.knoxvpn.IKnoxVpnService");
                        CertificateInfo certInfo = getServerCertificateInfo(data.readString());
                        reply.writeNoException();
                        // A nullable Parcelable is sent as a presence flag: 1 followed by the
                        // object's fields, or just 0 for null. The flag 1 passed to writeToParcel
                        // marks the write as a return value.
                        if (certInfo != null) {
                            reply.writeInt(1);
                            certInfo.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case 8:
                        data.enforceInterface("com.sec.enterprise.mdm.services.vpn.knoxvpn.IKnoxVpnService");
                        CertificateInfo certInfo2 = getCertificateInfo(data.readString());
                        reply.writeNoException();
                        if (certInfo2 != null) {
                            reply.writeInt(1);
                            certInfo2.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case 9:
                        data.enforceInterface("com.sec.enterprise.mdm.services.vpn.knoxvpn.IKnoxVpnService");
                        int vpnMode = getVpnMode(data.readString());
                        reply.writeNoException();
                        reply.writeInt(vpnMode);
                        return true;
                    case 10:
                        data.enforceInterface("com.sec.enterprise.mdm.services.vpn.knoxvpn.IKnoxVpnService");
                        int vpnStatus = getVpnState(data.readString());
                        reply.writeNoException();
                        reply.writeInt(vpnStatus);
                        return true;
                    case 11:
                        data.enforceInterface("com.sec.enterprise.mdm.services.vpn.knoxvpn.IKnoxVpnService");
                        int statusCode = getStatusCode(data.readString());
                        reply.writeNoException();
                        reply.writeInt(statusCode);
                        return true;
                    case 12:
                        data.enforceInterface("com.sec.enterprise.mdm.services.vpn.knoxvpn.IKnoxVpnService");
                        String vpnDescription = getVpnDescription(data.readString());
                        reply.writeNoException();
                        reply.writeString(vpnDescription);
                        return true;
                    case 13:
                        data.enforceInterface("com.sec.enterprise.mdm.services.vpn.knoxvpn.IKnoxVpnService");
                        // This is the only setter that returns an int rather than a boolean. It
                        // reads the name first, then the value.
                        int result = setVpnValue(data.readString(), data.readInt());
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    case 14:
                        data.enforceInterface("com.sec.enterprise.mdm.services.vpn.knoxvpn.IKnoxVpnService");
                        int vpnPriority = getVpnPriority(data.readString());
                        reply.writeNoException();
                        reply.writeInt(vpnPriority);
                        return true;
                    case 15:
                        data.enforceInterface("com.sec.enterprise.mdm.services.vpn.knoxvpn.IKnoxVpnService");
                        String vpnName2 = data.readString();
                        // Booleans travel as ints and any non-zero value means true, so a flag of
                        // 2 also enables.
                        boolean enable = data.readInt() != 0;
                        // Java evaluates arguments left to right, so the list is read after the
                        // name and flag and before the trailing int. The list uses this class's
                        // loader to rebuild any Parcelable elements.
                        boolean applied = applyPolicy(vpnName2, enable, data.readArrayList(getClass().getClassLoader()), data.readInt());
                        reply.writeNoException();
                        reply.writeInt(applied ? 1 : 0);
                        return true;
                    case 16:
                        data.enforceInterface("com.sec.enterprise.mdm.services.vpn.knoxvpn.IKnoxVpnService");
                        String vpnName3 = data.readString();
                        if (data.readInt() != 0) {
                            enabled = true;
                        }
                        boolean set = setVpnEnabled(vpnName3, enabled);
                        reply.writeNoException();
                        reply.writeInt(set ? 1 : 0);
                        return true;
                    default:
                        // Unknown codes fall back to Binder's default handling, which covers the
                        // framework's reserved codes and otherwise returns false.
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString("com.sec.enterprise.mdm.services.vpn.knoxvpn.IKnoxVpnService");
                return true;
            }
        }
    }

    /**
     * Handles code 15. The list arrives untyped, and the boolean result goes back to the caller as
     * 1 or 0.
     */
    boolean applyPolicy(String name, boolean enable, List values, int value) throws RemoteException;

    /**
     * May return null. The stub then sends only a 0 flag and no certificate fields.
     */
    CertificateInfo getCertificateInfo(String name) throws RemoteException;

    CertificateInfo getServerCertificateInfo(String name) throws RemoteException;

    int getStatusCode(String name) throws RemoteException;

    String getVpnDescription(String name) throws RemoteException;

    int getVpnMode(String name) throws RemoteException;

    String getVpnName(String name) throws RemoteException;

    /**
     * Handles code 3, the only method that takes no argument.
     */
    List<String> getVpnProfileNames() throws RemoteException;

    int getVpnPriority(String name) throws RemoteException;

    int getVpnState(String name) throws RemoteException;

    int getVpnStatus(String name) throws RemoteException;

    int getVpnType(String name) throws RemoteException;

    /**
     * The key bytes are read with createByteArray, so a null array sent by the caller arrives as
     * null.
     */
    boolean importKey(String name, byte[] data) throws RemoteException;

    boolean installCertificate(String name, byte[] data, String value) throws RemoteException;

    /**
     * Handles code 16. The enable argument is true for any non-zero int the caller wrote.
     */
    boolean setVpnEnabled(String name, boolean enable) throws RemoteException;

    int setVpnValue(String name, int value) throws RemoteException;
}
