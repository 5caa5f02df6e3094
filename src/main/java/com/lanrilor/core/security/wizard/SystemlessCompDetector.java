/*
 * Defines a Binder interface with one boolean query, isSystemless, in the usual stub-and-proxy
 * form. Stub is the service side: onTransact unpacks transaction code 1, calls the local
 * isSystemless and writes the answer back as an int. asInterface gives callers either the Stub
 * itself, when it lives in the same process, or a Proxy that sends the call across the IBinder.
 * The interface token the Proxy writes must match the descriptor the Stub enforces, or the call is
 * rejected.
 */
package com.lanrilor.core.security.wizard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SystemlessCompDetector extends IInterface {
  
  abstract class Stub extends Binder implements SystemlessCompDetector {
    
    private static class Proxy implements SystemlessCompDetector {
      
      public static SystemlessCompDetector defaultImpl;
      
      private IBinder remote;
      
      Proxy(IBinder remote) {
        this.remote = remote;
      }
      
      public IBinder asBinder() {
        return remote;
      }
      
      public boolean isSystemless() throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        boolean z = false;
        try {
          obtain.writeInterfaceToken("com.lanrilor.core.security.wizard.SystemlessCompDetector");
          // When the remote end reports the code as unhandled and a static defaultImpl has been
          // set, the call goes to that implementation instead of reading a reply.
          if (!remote.transact(1, obtain, obtain2, 0) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().isSystemless();
          }
          // Rethrows any exception the Stub recorded before the result is read, which is why the
          // Stub writes writeNoException ahead of the int.
          obtain2.readException();
          // The boolean travels as an int, so any nonzero value counts as true, matching the
          // Stub's 1 or 0.
          if (obtain2.readInt() != 0) {
            z = true;
          }
          return z;
        } finally {
          obtain2.recycle();
          obtain.recycle();
        }
      }
    }
    
    public Stub() {
      attachInterface(this, "com.lanrilor.core.security.wizard.SystemlessCompDetector");
    }
    
    public static SystemlessCompDetector asInterface(IBinder iBinder) {
      if (iBinder == null) {
        return null;
      }
      // Finds the Stub registered by attachInterface in the constructor, so same-process callers
      // skip marshalling entirely.
      IInterface queryLocalInterface = iBinder.queryLocalInterface("com.lanrilor.core.security.wizard.SystemlessCompDetector");
      if (queryLocalInterface != null && (queryLocalInterface instanceof SystemlessCompDetector)) {
        return (SystemlessCompDetector)queryLocalInterface;
      }
      return new Proxy(iBinder);
    }
    
    public static SystemlessCompDetector getDefaultImpl() {
      return Proxy.defaultImpl;
    }
    
    public IBinder asBinder() {
      return this;
    }
    
    public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
      if (i != 1) {
        // 1598968902 is IBinder.INTERFACE_TRANSACTION, answered with the descriptor string; other
        // unknown codes fall through to Binder's default handling.
        if (i != 1598968902) {
          return super.onTransact(i, parcel, parcel2, i2);
        }
        parcel2.writeString("com.lanrilor.core.security.wizard.SystemlessCompDetector");
        return true;
      }
      // Throws if the incoming token differs from this descriptor.
      parcel.enforceInterface("com.lanrilor.core.security.wizard.SystemlessCompDetector");
      boolean isSystemless = isSystemless();
      parcel2.writeNoException();
      parcel2.writeInt(isSystemless ? 1 : 0);
      return true;
    }
  }
  
  boolean isSystemless() throws RemoteException;
}
