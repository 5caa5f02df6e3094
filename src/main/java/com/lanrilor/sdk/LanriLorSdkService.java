/*
 * Declares a Binder interface for a remote SDK service, together with a client-side proxy that
 * turns each method call into a blocking Binder transaction. Stub.asInterface takes an IBinder and
 * returns the service object directly when it lives in the same process; otherwise it wraps the
 * binder in Proxy. Each Proxy method obtains a request Parcel and a reply Parcel, writes the
 * interface token and then its arguments, and sends a fixed numeric code. It then reads any remote
 * exception and the result from the reply, and recycles both Parcels. When the receiving Binder
 * reports a code as unhandled and the shared static Proxy.sDefaultImpl has been set, the call is
 * answered by that object instead. The codes and the order in which arguments are written form the
 * wire contract with the receiving side, so both sides must change together.
 */
package com.lanrilor.sdk;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.ResultReceiver;

import com.lanrilor.bizlib.model.CertificateDefinition;

import java.util.List;

/**
 * Each method here declares RemoteException because Proxy carries the call across a process
 * boundary. Callers must expect a dead or failing service on any single call, not only when first
 * binding.
 */
public interface LanriLorSdkService extends IInterface {
   /**
    * The proxy writes the package name under code 49. It treats any nonzero int in the reply as
    * true, so a reply of 1 or of 7 both yield true, and only 0 yields false.
    */
   boolean isAppManaged(String packageName) throws RemoteException;

   boolean isLocked() throws RemoteException;

   /**
    * On the wire the order is resource, then key, then the flag as an int (1 for true, 0 for
    * false). Reordering these parameters would make the receiver read the key as the resource.
    */
   String getProfileValue(String resource, String key, boolean fromAgent) throws RemoteException;

   boolean setFeature(String feature, boolean enable) throws RemoteException;

   String getAppSetting(String key) throws RemoteException;

   String getAgentVersion() throws RemoteException;

   int updateSetting(String key, boolean newValue) throws RemoteException;

   String getConfigValue(String key) throws RemoteException;

   boolean isRegistered() throws RemoteException;

   String getPreference(String key, boolean fromAgent) throws RemoteException;

   long getLastSyncTime() throws RemoteException;

   /**
    * The three strings go out in declaration order under code 33. Any of them may be null, which
    * writeString encodes as a null marker that the receiver reads back as null.
    */
   String getCertificateData(String alias, String format, String password) throws RemoteException;

   void setAccountName(String accountName) throws RemoteException;

   /**
    * The two strings are written first. Each Intent is then preceded by an int presence flag, 1
    * followed by the Intent's fields or 0 alone for null, and the receiver must read flag and body
    * in that same order.
    */
   boolean dispatchIntent(String source,String intent, Intent intent2, Intent callback) throws RemoteException;

   int deleteCertificate(String alias) throws RemoteException;

   void startSync() throws RemoteException;

   int getAuthState() throws RemoteException;

   String getDeviceId() throws RemoteException;

   /**
    * A null descriptor is allowed; it is sent as a lone 0 flag. A non-null one is written after a
    * 1 flag, and the caller keeps its own copy open.
    */
   int uploadLogs(ParcelFileDescriptor pid) throws RemoteException;

   String getEnvironmentName() throws RemoteException;

   void flushLogs() throws RemoteException;

   String getSecureValue(String key) throws RemoteException;

   int getSyncState() throws RemoteException;

   int getUiState() throws RemoteException;

   String getProductName() throws RemoteException;

   String getOrganizationId() throws RemoteException;

   String getUserId() throws RemoteException;

   int getErrorCount() throws RemoteException;

   String getAppSecret(String secret) throws RemoteException;

   /**
    * The result can be null: the reply carries a presence int, and a 0 there makes the proxy
    * return null without reading any Bundle bytes.
    */
   Bundle getProfileBundle(String jsonProfile) throws RemoteException;

   String getAuthToken() throws RemoteException;

   String getServerUrl() throws RemoteException;

   /**
    * Returns nothing directly. The ResultReceiver is parcelled as a Binder reference, so the
    * service can send results back to the caller's receiver through it after this call returns.
    */
   void sendCommand(Bundle bundle,ResultReceiver result) throws RemoteException;

   int getServiceVersion() throws RemoteException;

   boolean isFeatureEnabled(String feature) throws RemoteException;

   int getDeviceState() throws RemoteException;

   int getServiceState() throws RemoteException;

   int verifyPin(String pin) throws RemoteException;

   int getDeviceType() throws RemoteException;

   String getDeviceUdid() throws RemoteException;

   String getGroupId() throws RemoteException;

   String getAutoDiscoveryKey() throws RemoteException;

   String getBuildNumber() throws RemoteException;

   int getNetworkState() throws RemoteException;

   int getPolicyVersion() throws RemoteException;

   boolean isCertificateValid(String alias) throws RemoteException;

   int getComplianceState() throws RemoteException;

   void refreshPolicies() throws RemoteException;

   String getServerName() throws RemoteException;

   void resetSdk() throws RemoteException;

   int getBuildType() throws RemoteException;

   int checkPolicy(String policy) throws RemoteException;

   Bundle getSdkOptions() throws RemoteException;

   void applyConfiguration(Bundle options) throws RemoteException;

   String getAccountName() throws RemoteException;

   boolean isCompliant() throws RemoteException;

   int getSecurityLevel() throws RemoteException;


   /**
    * The proxy rebuilds this list with createStringArrayList, which returns null when the service
    * wrote a null list and an empty list when it wrote zero items.
    */
   List<String> getAppList() throws RemoteException;

   int getSyncInterval() throws RemoteException;

   int getRegistrationState() throws RemoteException;

   int getRestrictionFlags() throws RemoteException;

   void removeProfile(String alias) throws RemoteException;

   int getConnectionState() throws RemoteException;

   /**
    * Carried as a 4-byte float, so the service side must write it with writeFloat; reading it as
    * an int would reinterpret the bits rather than convert the value.
    */
   float getDeviceScore() throws RemoteException;

   String getDeviceName() throws RemoteException;

   int setConfigValue(String key, String value) throws RemoteException;

   int setAppStatus(int status, String action) throws RemoteException;

   String getEnrollmentUrl() throws RemoteException;

   String getCertificateAlias(String resource) throws RemoteException;

   int getPasscodeState() throws RemoteException;

   String getErrorMessage(int errorCode) throws RemoteException;

   int getCheckInInterval() throws RemoteException;

   /**
    * Decoded through CertificateDefinition.CREATOR after a presence int; a 0 presence flag
    * produces null rather than an empty object.
    */
   CertificateDefinition getCertificateDefinition(String resource) throws RemoteException;

   int getEnrollmentStatus() throws RemoteException;

   int setDebugMode (boolean debugMode) throws RemoteException;

   void setLogLevel(int level) throws RemoteException;

   int installProfile(String profileJson) throws RemoteException;

   List<String> getGroupNames(String groupId) throws RemoteException;

   /**
    * The callback crosses as a Binder reference, not as a copy, so the receiving side can later
    * call back into this process through it.
    */
   int registerCallback(String packageName, String certificateName, ICertificateReceiver callback) throws RemoteException;

   void requestCompliance(Bundle bundle,ResultReceiver result) throws RemoteException;

   boolean hasPermission(String key) throws RemoteException;

   List<String> getCertificateNames(String packageName) throws RemoteException;

   int setCredentials(String username, String password, String url, String organizationName) throws RemoteException;

   int queryStatus(String key) throws RemoteException;

   int getDeviceMode() throws RemoteException;

   String getSerialNumber() throws RemoteException;

   String getServiceToken() throws RemoteException;

   int deleteAlias(String alias) throws RemoteException;

   String getDeviceUuid(String key) throws RemoteException;

   String getDeviceStatus(String key) throws RemoteException;

   /**
    * Holds the descriptor string used in two places: as the interface token written at the head of
    * every request, and as the key passed to queryLocalInterface when deciding whether a binder is
    * local.
    */
   public static abstract class Stub extends Binder implements LanriLorSdkService {
      /**
       * Must equal the descriptor under which the service object is registered. If the two differ,
       * asInterface never finds a local object, and a receiving side that enforces the token
       * rejects each request.
       */
      private static final String DESCRIPTOR = "com.lanrilor.sdk.ILanriLorSDKService";

      /**
       * Converts a raw IBinder, typically one received from a service connection, into this
       * interface. The result is either the in-process object itself or a new Proxy around the
       * binder.
       */
      public static LanriLorSdkService asInterface(IBinder binder) {
         // A null binder yields null instead of a Proxy, so callers must check the result before
         // using it.
         if (binder == null) {
            return null;
         } else {
            // queryLocalInterface returns the object attached to a Binder living in this process
            // and null for a binder that refers to another process.
            IInterface ind = binder.queryLocalInterface(DESCRIPTOR);
            // The instanceof test guards against a local object registered under this descriptor
            // that does not implement this interface; in that case, and for any remote binder, a
            // fresh Proxy is built. The null check inside the test is already covered by
            // instanceof.
            return (LanriLorSdkService)(ind != null && ind instanceof LanriLorSdkService ? (LanriLorSdkService)ind : new LanriLorSdkService.Stub.Proxy(binder));
         }
      }

      /**
       * Exposes the shared fallback that every Proxy method consults when transact reports an
       * unhandled code; it returns null until sDefaultImpl is assigned.
       */
      public static LanriLorSdkService getDefaultImpl()
      {
         return Proxy.sDefaultImpl;
      }

      /**
       * Private, so callers only reach it through asInterface. Every method follows one pattern:
       * obtain two Parcels, write the token and the arguments, transact, then either read the
       * reply or delegate to the default implementation, and recycle in finally.
       */
      private static class Proxy implements LanriLorSdkService {
         /**
          * The binder every transaction is sent through. It is set once in the constructor and
          * never reassigned, so one Proxy always talks to one remote object.
          */
         private IBinder mRemote;
         /**
          * Static and public, so it is shared by every Proxy instance and can be replaced from
          * anywhere. It starts as null, and while it stays null every method reads its result from
          * the reply.
          */
         public static LanriLorSdkService sDefaultImpl;

         /**
          * Stores the binder without checks; asInterface only calls this after ruling out a null
          * binder.
          */
         Proxy(IBinder binder) {
            this.mRemote = binder;
         }

         @Override
         public IBinder asBinder() {
            return this.mRemote;
         }

         /**
          * Sends code 1 with only the interface token and reads one int. The condition is written
          * in negated form, but it selects the same outcome as the other methods: delegate only
          * when transact returned false and a default exists, otherwise read the reply.
          */
         @Override
         public int getServiceState() throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            int state;
            try {
               // The token must be the first thing written, because the receiving side checks it
               // before reading any arguments from the position that follows it.
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               // Flag 0 makes this a blocking two-way call that waits for the reply. transact
               // returns false when the receiving Binder did not handle the code, and only then is
               // a set default consulted.
               if (!this.mRemote.transact(1, parcel, reply, 0) && LanriLorSdkService.Stub.getDefaultImpl() != null) {
                  state = LanriLorSdkService.Stub.getDefaultImpl().getServiceState();
                  return state;
               } else {
                  // readException must come before the result. The reply begins with a status
                  // header, and if the service threw an exception type that Parcel can carry, it
                  // is rethrown here instead of a value being read.
                  reply.readException();
                  state = reply.readInt();
                  return state;
               }
            } finally {
               // The finally block recycles both Parcels on every path: early returns, the default
               // path and thrown exceptions. After recycling, neither Parcel may be read or
               // written again.
               reply.recycle();
               parcel.recycle();
            }
         }

         /**
          * Code 2, no arguments, one String in the reply. The result is null when the service
          * wrote a null string.
          */
         @Override
         public String getBuildNumber() throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String buildNum;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               // This is the positive form of the dispatch test. The reply is read whenever the
               // remote handled the call, and also when it did not but no default exists, so a
               // missing default never leads to a call on null.
               if (this.mRemote.transact(2, parcel, reply, 0) || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  buildNum = reply.readString();
                  return buildNum;
               }

               // Reached only when transact returned false and sDefaultImpl is set. The value is
               // held in the local and returned after the finally block has recycled the Parcels.
               buildNum = LanriLorSdkService.Stub.getDefaultImpl().getBuildNumber();
            } finally {
               reply.recycle();
               parcel.recycle();
            }

            return buildNum;
         }

         /**
          * Sends code 4. The codes do not follow the order in this file (getBuildNumber uses 2,
          * getUiState 4, isRegistered 3), so each method's code must be matched by name, never
          * inferred from its position.
          */
         @Override
         public int getUiState() throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            int state;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               if (this.mRemote.transact(4, parcel, reply, 0) || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  state = reply.readInt();
                  return state;
               }

               state = LanriLorSdkService.Stub.getDefaultImpl().getUiState();
            } finally {
               reply.recycle();
               parcel.recycle();
            }

            return state;
         }

         /**
          * Code 5 with no arguments; the reply holds a single String, which may be null.
          */
         @Override
         public String getAutoDiscoveryKey() throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String authKey;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               if (this.mRemote.transact(5, parcel, reply, 0) || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  authKey = reply.readString();
                  return authKey;
               }

               authKey = LanriLorSdkService.Stub.getDefaultImpl().getAutoDiscoveryKey();
            } finally {
               reply.recycle();
               parcel.recycle();
            }

            return authKey;
         }

         /**
          * Uses code 7 even though the next method, getGroupId, uses 6. Reordering methods in this
          * file is harmless, but changing a number here breaks the pairing with the receiving
          * side.
          */
         @Override
         public int getBuildType() throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            int buildType;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               if (this.mRemote.transact(7, parcel, reply, 0) || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  buildType = reply.readInt();
                  return buildType;
               }

               buildType = LanriLorSdkService.Stub.getDefaultImpl().getBuildType();
            } finally {
               reply.recycle();
               parcel.recycle();
            }
            return buildType;
         }

         /**
          * Code 6, no arguments, one String in the reply.
          */
         @Override
         public String getGroupId() throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String groupId;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               if (this.mRemote.transact(6, parcel, reply, 0) || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  groupId = reply.readString();
                  return groupId;
               }

               groupId = LanriLorSdkService.Stub.getDefaultImpl().getGroupId();
            } finally {
               reply.recycle();
               parcel.recycle();
            }

            return groupId;
         }

         /**
          * Code 35, no arguments, one int in the reply.
          */
         @Override
         public int getPolicyVersion() throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            int policyVersion;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               if (this.mRemote.transact(35, parcel, reply, 0) || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  policyVersion = reply.readInt();
                  return policyVersion;
               }

               policyVersion = LanriLorSdkService.Stub.getDefaultImpl().getPolicyVersion();
            } finally {
               reply.recycle();
               parcel.recycle();
            }

            return policyVersion;
         }

         /**
          * Code 8. The key is written before the value, so setConfigValue("a", "b") sends the
          * token, then "a", then "b"; swapping the two writeString lines would silently swap key
          * and value at the receiver.
          */
         @Override
         public int setConfigValue(String key, String newValue) throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            int configValue;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               parcel.writeString(key);
               parcel.writeString(newValue);
               if (this.mRemote.transact(8, parcel, reply, 0) || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  configValue = reply.readInt();
                  return configValue;
               }

               // The default implementation receives the original arguments unchanged, not
               // anything read from the Parcels.
               configValue = LanriLorSdkService.Stub.getDefaultImpl().setConfigValue(key, newValue);
            } finally {
               reply.recycle();
               parcel.recycle();
            }

            return configValue;
         }

         /**
          * Code 9, no arguments, one String in the reply.
          */
         @Override
         public String getDeviceName() throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String deviceName;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               if (this.mRemote.transact(9, parcel, reply, 0) || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  deviceName = reply.readString();
                  return deviceName;
               }

               deviceName = LanriLorSdkService.Stub.getDefaultImpl().getDeviceName();
            } finally {
               reply.recycle();
               parcel.recycle();
            }

            return deviceName;
         }

         /**
          * Code 10 with one string. The transact result is stored in a local before the test,
          * which changes nothing about the dispatch logic.
          */
         @Override
         public int queryStatus(String key) throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            int status;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               parcel.writeString(key);
               boolean bind = this.mRemote.transact(10, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  status = reply.readInt();
                  return status;
               }
               status = LanriLorSdkService.Stub.getDefaultImpl().queryStatus(key);
            } finally {
               reply.recycle();
               parcel.recycle();
            }

            return status;

         }

         /**
          * Code 11 sends the alias and reads an int status. This is separate from deleteAlias,
          * which uses code 63 with the same argument shape, so the two cannot be merged on the
          * wire.
          */
         @Override
         public int deleteCertificate(String alias) throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int deleteCertificate;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               parcel.writeString(alias);
               // Copying the field into a local does not change the behavior; the transaction
               // still goes through the same binder.
               IBinder bind = this.mRemote;
               if (bind.transact(11, parcel, reply, 0) || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  deleteCertificate = reply.readInt();
                  return deleteCertificate;
               }
               deleteCertificate = LanriLorSdkService.Stub.getDefaultImpl().deleteCertificate(alias);
            } finally {
               reply.recycle();
               parcel.recycle();
            }

            return deleteCertificate;

         }

         /**
          * Code 12, no arguments, one int in the reply.
          */
         @Override
         public int getCheckInInterval() throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            int checkIn;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               if (this.mRemote.transact(12, parcel, reply, 0) || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  checkIn = reply.readInt();
                  return checkIn;
               }
               checkIn = LanriLorSdkService.Stub.getDefaultImpl().getCheckInInterval();
            } finally {
               reply.recycle();
               parcel.recycle();
            }
            return checkIn;

         }

         /**
          * Code 14, no arguments, one int in the reply.
          */
         @Override
         public int getPasscodeState() throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int passcodeState;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               if (this.mRemote.transact(14, parcel, reply, 0) || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  passcodeState = reply.readInt();
                  return passcodeState;
               }

               passcodeState = LanriLorSdkService.Stub.getDefaultImpl().getPasscodeState();
            } finally {
               reply.recycle();
               parcel.recycle();
            }

            return passcodeState;

         }

         /**
          * Code 15. Like getServiceState, it uses the negated condition and returns from both
          * branches inside try, so nothing follows the finally block.
          */
         @Override
         public int getComplianceState() throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int complianceState;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               IBinder bind = this.mRemote;
               if (!bind.transact(15, parcel, reply, 0) && LanriLorSdkService.Stub.getDefaultImpl() != null)
               {
                  complianceState = LanriLorSdkService.Stub.getDefaultImpl().getComplianceState();
                  return complianceState;
               } else {
                  reply.readException();
                  complianceState = reply.readInt();
                  return complianceState;
               }
            } finally {
               reply.recycle();
               parcel.recycle();
            }

         }

         /**
          * Code 16, no arguments; the reply holds a String, which may be null.
          */
         @Override
         public String getAgentVersion() throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String agentVersionNum;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               if (this.mRemote.transact(16, parcel, reply, 0) || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  agentVersionNum = reply.readString();
                  return agentVersionNum;
               }

               agentVersionNum = LanriLorSdkService.Stub.getDefaultImpl().getAgentVersion();
            } finally {
               reply.recycle();
               parcel.recycle();
            }
            return agentVersionNum;

         }

         /**
          * Code 43. The error code goes out as a single int after the token; for example,
          * errorCode 5 is written as the int 5, and the service replies with a String.
          */
         @Override
         public String getErrorMessage(int errorCode) throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String errorMessage;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               parcel.writeInt(errorCode);
               if (this.mRemote.transact(43, parcel, reply, 0) || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  errorMessage = reply.readString();
                  return errorMessage;
               }

               errorMessage = LanriLorSdkService.Stub.getDefaultImpl().getErrorMessage(errorCode);
            } finally {
               reply.recycle();
               parcel.recycle();
            }
            return errorMessage;

         }

         /**
          * Code 17, no arguments, one String in the reply.
          */
         @Override
         public String getUserId() throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String userId;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               if (this.mRemote.transact(17, parcel, reply, 0) || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  userId = reply.readString();
                  return userId;
               }

               userId = LanriLorSdkService.Stub.getDefaultImpl().getUserId();
            } finally {
               reply.recycle();
               parcel.recycle();
            }
            return userId;

         }

         /**
          * Code 19 sends the profile text as one string. A null profile is sent as a null string,
          * not skipped, so the argument layout stays the same.
          */
         @Override
         public int installProfile(String newProfile) throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            int installProfile;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               parcel.writeString(newProfile);
               if (this.mRemote.transact(19, parcel, reply, 0) || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  installProfile = reply.readInt();
                  return installProfile;
               }

               installProfile = LanriLorSdkService.Stub.getDefaultImpl().installProfile(newProfile);
            } finally {
               reply.recycle();
               parcel.recycle();
            }

            return installProfile;

         }

         /**
          * Code 18. The key is written first, then the boolean as an int, and the reply carries an
          * int result.
          */
         @Override
         public int updateSetting(String key, boolean newValue) throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            int updateSetting;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               parcel.writeString(key);
               // Parcel has no boolean slot in this pattern, so true travels as 1 and false as 0.
               // The receiver is expected to treat any nonzero value as true.
               parcel.writeInt((newValue) ? 1 : 0);
               if (this.mRemote.transact(18, parcel, reply, 0) || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  updateSetting = reply.readInt();
                  return updateSetting;
               }

               updateSetting = LanriLorSdkService.Stub.getDefaultImpl().updateSetting(key, newValue);
            } finally {
               reply.recycle();
               parcel.recycle();
            }
            return updateSetting;

         }

         /**
          * Code 21, no arguments, one int in the reply.
          */
         @Override
         public int getAuthState() throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            int authState;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               boolean bind = this.mRemote.transact(21, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  authState = reply.readInt();
                  return authState;
               }
               authState = LanriLorSdkService.Stub.getDefaultImpl().getAuthState();
            } finally {
               reply.recycle();
               parcel.recycle();
            }

            return authState;

         }

         /**
          * Code 22. The flag is sent as 1 or 0, and the reply carries an int, not the flag echoed
          * back.
          */
         @Override
         public int setDebugMode(boolean useDebug) throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            int debugMode;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               parcel.writeInt((useDebug) ? 1 : 0);
               boolean bind = this.mRemote.transact(22, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  debugMode = reply.readInt();
                  return debugMode;
               }

               debugMode = LanriLorSdkService.Stub.getDefaultImpl().setDebugMode(useDebug);
            } finally {
               reply.recycle();
               parcel.recycle();
            }

            return debugMode;

         }

         /**
          * Code 23. The four strings go out in parameter order: username, password, url,
          * organizationName. The receiver reads them positionally, so inserting or reordering a
          * write shifts every later field.
          */
         @Override
         public int setCredentials(String username, String password,  String url, String organizationName) throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            int credentials;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               parcel.writeString(username);
               parcel.writeString(password);
               parcel.writeString(url);
               parcel.writeString(organizationName);
               boolean bind = this.mRemote.transact(23, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  credentials = reply.readInt();
                  return credentials;
               }

               credentials = LanriLorSdkService.Stub.getDefaultImpl().setCredentials(username, password, url, organizationName);
            } finally {
               reply.recycle();
               parcel.recycle();
            }

            return credentials;

         }

         /**
          * Code 26, no arguments, one int in the reply.
          */
         @Override
         public int getSyncInterval() throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int syncInterval;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               boolean bind = this.mRemote.transact(26, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  syncInterval = reply.readInt();
                  return syncInterval;
               }
               syncInterval = LanriLorSdkService.Stub.getDefaultImpl().getSyncInterval();
            } finally {
               reply.recycle();
               parcel.recycle();
            }
            return syncInterval;

         }

         /**
          * Code 29, no arguments, one int in the reply.
          */
         @Override
         public int getSyncState() throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int syncState;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               boolean bind = this.mRemote.transact(29, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  syncState = reply.readInt();
                  return syncState;
               }

               syncState = LanriLorSdkService.Stub.getDefaultImpl().getSyncState();
            } finally {
               reply.recycle();
               parcel.recycle();
            }
            return syncState;

         }

         /**
          * Code 30, no arguments, one int in the reply.
          */
         @Override
         public int getNetworkState() throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int networkState;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               boolean bind = this.mRemote.transact(30, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  networkState = reply.readInt();
                  return networkState;
               }

               networkState = LanriLorSdkService.Stub.getDefaultImpl().getNetworkState();
            } finally {
               reply.recycle();
               parcel.recycle();
            }

            return networkState;

         }

         /**
          * Code 70, with no return value. The call is still two-way, so readException can raise a
          * failure reported by the service. Nothing else is read from the reply.
          */
         @Override
         public void setAccountName(String accountName) throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               parcel.writeString(accountName);
               boolean bind = this.mRemote.transact(70, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
               } else {
                  LanriLorSdkService.Stub.getDefaultImpl().setAccountName(accountName);
               }
            } finally {
               reply.recycle();
               parcel.recycle();
            }

         }

         /**
          * Code 31 reads back a String. The matching setter uses code 70, so each direction has
          * its own code.
          */
         @Override
         public String getAccountName() throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String accountName;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               boolean bind = this.mRemote.transact(31, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  accountName = reply.readString();
                  return accountName;
               }

               accountName = LanriLorSdkService.Stub.getDefaultImpl().getAccountName();
            } finally {
               reply.recycle();
               parcel.recycle();
            }

            return accountName;

         }

         /**
          * Code 39 sends the key and reads one String, which may be null.
          */
         @Override
         public String getSecureValue(String key) throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String secureValue;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               parcel.writeString(key);
               boolean bind = this.mRemote.transact(39, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  secureValue = reply.readString();
                  return secureValue;
               }

               secureValue = LanriLorSdkService.Stub.getDefaultImpl().getSecureValue(key);
            } finally {
               reply.recycle();
               parcel.recycle();
            }

            return secureValue;

         }

         /**
          * Code 41. The reply is read with readFloat, so the service must have written a float in
          * that position.
          */
         @Override
         public float getDeviceScore() throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            float deviceScore;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               boolean bind = this.mRemote.transact(41, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  deviceScore = reply.readFloat();
                  return deviceScore;
               }

               deviceScore = LanriLorSdkService.Stub.getDefaultImpl().getDeviceScore();
            } finally {
               reply.recycle();
               parcel.recycle();
            }
            return deviceScore;


         }

         /**
          * Code 87 sends the feature name, then the flag as 1 or 0. A reply int of 0 returns
          * false, and any other value returns true.
          */
         @Override
         public boolean setFeature(String feature, boolean newValue) throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean setFeature;
            boolean result;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               parcel.writeString(feature);
               parcel.writeInt((newValue) ? 1 : 0);
               // result only holds the return value of transact, not the answer from the service;
               // the answer is read from the reply below.
               result = this.mRemote.transact(87, parcel, reply, 0);
               if (result || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  setFeature = reply.readInt() != 0;
                  return setFeature;
               }

               setFeature = LanriLorSdkService.Stub.getDefaultImpl().setFeature(feature, newValue);
            } finally {
               reply.recycle();
               parcel.recycle();
            }
            return setFeature;


         }

         /**
          * Code 34. The key comes first, then the flag encoded as 1 or 0, and the reply holds one
          * String.
          */
         @Override
         public String getPreference(String key, boolean internal) throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String preference;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               parcel.writeString(key);
               parcel.writeInt(internal ? 1 : 0);
               boolean bind = this.mRemote.transact(34, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  preference = reply.readString();
                  return preference;
               }

               preference = LanriLorSdkService.Stub.getDefaultImpl().getPreference(key, internal);
            } finally {
               reply.recycle();
               parcel.recycle();
            }
            return preference;

         }

         /**
          * Code 33 writes alias, format and password in that order and reads one String in reply.
          */
         @Override
         public String getCertificateData(String alias, String format, String password) throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String certidData;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               parcel.writeString(alias);
               parcel.writeString(format);
               parcel.writeString(password);
               boolean bind = this.mRemote.transact(33, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  certidData = reply.readString();
                  return certidData;
               }

               certidData = LanriLorSdkService.Stub.getDefaultImpl().getCertificateData(alias, format, password);
            } finally {
               reply.recycle();
               parcel.recycle();
            }
            return certidData;

         }

         /**
          * Code 80 sends one string. In the reply, a presence int comes before the Bundle data.
          */
         @Override
         public Bundle getProfileBundle(String jsonProfile) throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            Bundle profileBundle;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               parcel.writeString(jsonProfile);
               boolean result = this.mRemote.transact(80, parcel, reply, 0);
               if (result || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  // A presence int of 0 means the service returned null, and no Bundle bytes
                  // follow. Any other value means a Bundle follows and is rebuilt from the current
                  // position in the reply.
                  profileBundle = (0 != reply.readInt()) ? Bundle.CREATOR.createFromParcel(reply) : null;
                  return profileBundle;
               }

               profileBundle = LanriLorSdkService.Stub.getDefaultImpl().getProfileBundle(jsonProfile);
            } finally {
               reply.recycle();
               parcel.recycle();
            }

            return profileBundle;
         }

         /**
          * Code 64 sends one string. The list is rebuilt from a length-prefixed sequence of
          * strings, and a negative length yields null rather than an empty list.
          */
         @Override
         public List<String> getGroupNames(String alias) throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            List<String> groupNames;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               parcel.writeString(alias);
               boolean result = this.mRemote.transact(64, parcel, reply, 0);
               if (result || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  groupNames = reply.createStringArrayList();
                  return groupNames;
               }

               groupNames = LanriLorSdkService.Stub.getDefaultImpl().getGroupNames(alias);
            } finally {
               reply.recycle();
               parcel.recycle();
            }

            return groupNames;

         }

         /**
          * Code 71, no arguments. As in getProfileBundle, a 0 presence int returns null.
          */
         @Override
         public Bundle getSdkOptions() throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            Bundle sdkOptions;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               boolean result = this.mRemote.transact(71, parcel, reply, 0);
               if (result || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  sdkOptions = 0 != reply.readInt() ? Bundle.CREATOR.createFromParcel(reply) : null;
                  return sdkOptions;
               }
               sdkOptions = LanriLorSdkService.Stub.getDefaultImpl().getSdkOptions();
            } finally {
               reply.recycle();
               parcel.recycle();
            }

            return sdkOptions;
         }

         /**
          * Code 69 with one string and no return value; the reply is read only for a possible
          * exception.
          */
         @Override
         public void removeProfile(String profile) throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               parcel.writeString(profile);
               boolean bind = this.mRemote.transact(69, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
               } else {
                  LanriLorSdkService.Stub.getDefaultImpl().removeProfile(profile);
               }
            } finally {
               reply.recycle();
               parcel.recycle();
            }

         }

         /**
          * Code 44. The int status is written before the string, the reverse of most methods here,
          * and the receiver must read them in this same order.
          */
         @Override
         public int setAppStatus(int status, String resource) throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            int code;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               parcel.writeInt(status);
               parcel.writeString(resource);
               boolean bind = this.mRemote.transact(44, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  code = reply.readInt();
                  return code;
               }
               code = LanriLorSdkService.Stub.getDefaultImpl().setAppStatus(status, resource);
            } finally {
               reply.recycle();
               parcel.recycle();
            }
            return code;

         }

         /**
          * Code 48, with no arguments and no return value. The call still blocks until the service
          * replies or fails.
          */
         @Override
         public void flushLogs() throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               boolean bind = this.mRemote.transact(48, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
               } else {
                  LanriLorSdkService.Stub.getDefaultImpl().flushLogs();
               }
            } finally {
               reply.recycle();
               parcel.recycle();
            }
         }

         /**
          * Code 42. Both branches return from inside try, so the finally block recycles the
          * Parcels after the value has already been chosen.
          */
         @Override
         public String getAuthToken() throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String authToken;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               boolean bind = this.mRemote.transact(42, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  authToken = reply.readString();
                  return authToken;
               }

               authToken = LanriLorSdkService.Stub.getDefaultImpl().getAuthToken();
               return authToken;
            } finally {
               reply.recycle();
               parcel.recycle();
            }

         }

         /**
          * Code 36, no arguments, one String in the reply.
          */
         @Override
         public String getEnrollmentUrl() throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String enrollmentURL;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               boolean bind = this.mRemote.transact(36, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  enrollmentURL = reply.readString();
                  return enrollmentURL;
               }

               enrollmentURL = LanriLorSdkService.Stub.getDefaultImpl().getEnrollmentUrl();
            } finally {
               reply.recycle();
               parcel.recycle();
            }
             return enrollmentURL;

         }

         /**
          * Code 57, no arguments, one String in the reply.
          */
         @Override
         public String getOrganizationId() throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String organizationId;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               boolean bind = this.mRemote.transact(57, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  organizationId = reply.readString();
                  return organizationId;
               }

               organizationId = LanriLorSdkService.Stub.getDefaultImpl().getOrganizationId();
            } finally {
               reply.recycle();
               parcel.recycle();
            }
            return organizationId;

         }

         /**
          * Code 67 sends the given string and reads an int result.
          */
         @Override
         public int verifyPin(String key) throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            int verifyPin;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               parcel.writeString(key);
               boolean bind = this.mRemote.transact(67, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  verifyPin = reply.readInt();
                  return verifyPin;
               }

               verifyPin = LanriLorSdkService.Stub.getDefaultImpl().verifyPin(key);
            } finally {
               reply.recycle();
               parcel.recycle();
            }

            return verifyPin;

         }

         /**
          * Code 86, no arguments, one String in the reply.
          */
         @Override
         public String getEnvironmentName() throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String envName;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               boolean bind = this.mRemote.transact(86, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  envName = reply.readString();
                  return envName;
               }

               envName = LanriLorSdkService.Stub.getDefaultImpl().getEnvironmentName();
            } finally {
               reply.recycle();
               parcel.recycle();
            }
            return envName;

         }

         /**
          * Code 84, no arguments, one String in the reply.
          */
         @Override
         public String getProductName() throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String envName;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               boolean bind = this.mRemote.transact(84, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  envName = reply.readString();
                  return envName;
               }

               envName = LanriLorSdkService.Stub.getDefaultImpl().getProductName();
            } finally {
               reply.recycle();
               parcel.recycle();
            }
            return envName;

         }

         /**
          * Code 28, no arguments, one int in the reply.
          */
         @Override
         public int getSecurityLevel() throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            int securityLevel;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               boolean bind = this.mRemote.transact(28, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  securityLevel = reply.readInt();
                  return securityLevel;
               }
               securityLevel = LanriLorSdkService.Stub.getDefaultImpl().getSecurityLevel();
            } finally {
               reply.recycle();
               parcel.recycle();
            }
            return securityLevel;

         }

         /**
          * Code 53, no arguments. The result is rebuilt with createStringArrayList, so it is null
          * if the service wrote a null list.
          */
         @Override
         public List<String> getAppList() throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            List<String> appList;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               boolean bind = this.mRemote.transact(53, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  appList = reply.createStringArrayList();
                  return appList;
               }

               appList = LanriLorSdkService.Stub.getDefaultImpl().getAppList();
            } finally {
               reply.recycle();
               parcel.recycle();
            }

            return appList;

         }

         /**
          * Code 68, no arguments, one String in the reply.
          */
         @Override
         public String getDeviceId() throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String deviceId;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               boolean bind = this.mRemote.transact(68, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  deviceId = reply.readString();
                  return deviceId;
               }

               deviceId = LanriLorSdkService.Stub.getDefaultImpl().getDeviceId();
            } finally {
               reply.recycle();
               parcel.recycle();
            }

            return deviceId;

         }

         /**
          * Code 66, no arguments, one String in the reply.
          */
         @Override
         public String getDeviceUdid() throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String udid;

            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               boolean bind = this.mRemote.transact(66, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  udid = reply.readString();
                  return udid;
               }

               udid = LanriLorSdkService.Stub.getDefaultImpl().getDeviceUdid();
            } finally {
               reply.recycle();
               parcel.recycle();
            }

            return udid;

         }

         /**
          * Code 20, no arguments, one int in the reply.
          */
         @Override
         public int getServiceVersion() throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            int serviceVersion;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               boolean bind = this.mRemote.transact(20, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  serviceVersion = reply.readInt();
                  return serviceVersion;
               }
               serviceVersion = LanriLorSdkService.Stub.getDefaultImpl().getServiceVersion();
            } finally {
               reply.recycle();
               parcel.recycle();
            }

            return serviceVersion;

         }

         /**
          * Code 77. The reply int is converted to a boolean, where 0 means false and anything else
          * means true.
          */
         @Override
         public boolean isCompliant() throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean isCompliant;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               boolean bind = this.mRemote.transact(77, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  isCompliant = reply.readInt() != 0;
                  return isCompliant;
               }

               isCompliant = LanriLorSdkService.Stub.getDefaultImpl().isCompliant();
            } finally {
               reply.recycle();
               parcel.recycle();
            }
            return isCompliant;


         }

         /**
          * Code 13, no arguments, one int in the reply.
          */
         @Override
         public int getDeviceState() throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            int deviceState;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               boolean bind = this.mRemote.transact(13, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  deviceState = reply.readInt();
                  return deviceState;
               }
               deviceState = LanriLorSdkService.Stub.getDefaultImpl().getDeviceState();
            } finally {
               reply.recycle();
               parcel.recycle();
            }

            return deviceState;

         }

         /**
          * Code 25, no arguments, one int in the reply.
          */
         @Override
         public int getDeviceType() throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            int deviceType;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               boolean bind = this.mRemote.transact(25, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  deviceType = reply.readInt();
                  return deviceType;
               }
               deviceType = LanriLorSdkService.Stub.getDefaultImpl().getDeviceType();
            } finally {
               reply.recycle();
               parcel.recycle();
            }

            return deviceType;

         }

         /**
          * Code 65 sends the key and reads a String. The setter for the same data uses code 8.
          */
         @Override
         public String getConfigValue(String key) throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String configValue;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               parcel.writeString(key);
               boolean bind = this.mRemote.transact(65, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  configValue = reply.readString();
                  return configValue;
               }
               configValue = LanriLorSdkService.Stub.getDefaultImpl().getConfigValue(key);
            } finally {
               reply.recycle();
               parcel.recycle();
            }

            return configValue;

         }

         /**
          * Code 75, no arguments, one String in the reply.
          */
         @Override
         public String getServerName() throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String serverName;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               boolean bind = this.mRemote.transact(75, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  serverName = reply.readString();
                  return serverName;

               }

               serverName = LanriLorSdkService.Stub.getDefaultImpl().getServerName();
            } finally {
               reply.recycle();
               parcel.recycle();
            }
            return serverName;

         }

         /**
          * Code 46, no arguments, one String in the reply.
          */
         @Override
         public String getServerUrl() throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String serverUrl;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               boolean bind = this.mRemote.transact(46, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  serverUrl = reply.readString();
                  return serverUrl;
               }
               serverUrl = LanriLorSdkService.Stub.getDefaultImpl().getServerUrl();
            } finally {
               reply.recycle();
               parcel.recycle();
            }
            return serverUrl;

         }

         /**
          * Code 54 sends the feature name, and a nonzero reply int means true. Setting a feature
          * goes through a different code, 87.
          */
         @Override
         public boolean isFeatureEnabled(String feature) throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean isFeatureEnabled;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               parcel.writeString(feature);
               boolean bind = this.mRemote.transact(54, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  isFeatureEnabled = reply.readInt() != 0;
                  return isFeatureEnabled;
               }
               isFeatureEnabled = LanriLorSdkService.Stub.getDefaultImpl().isFeatureEnabled(feature);
            } finally {
               reply.recycle();
               parcel.recycle();
            }

            return isFeatureEnabled;

         }

         /**
          * Code 3. This boolean is read as an int, so a reply of 0 yields false.
          */
         @Override
         public boolean isRegistered() throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean isRegistered;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               boolean bind = this.mRemote.transact(3, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  isRegistered = reply.readInt() != 0;
                  return isRegistered;
               }
               isRegistered = LanriLorSdkService.Stub.getDefaultImpl().isRegistered();
            } finally {
               reply.recycle();
               parcel.recycle();
            }

            return isRegistered;

         }

         /**
          * Code 76. The reply int is turned into a boolean, where nonzero means true.
          */
         @Override
         public boolean isLocked() throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean isLocked;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               boolean bind = this.mRemote.transact(76, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  isLocked = reply.readInt() != 0;
                  return isLocked;
               }

               isLocked = LanriLorSdkService.Stub.getDefaultImpl().isLocked();
            } finally {
               reply.recycle();
               parcel.recycle();
            }

            return isLocked;

         }

         /**
          * Code 51 sends one string and reads one String, which may be null.
          */
         @Override
         public String getCertificateAlias(String templateName) throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String certAlias;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               parcel.writeString(templateName);
               boolean bind = this.mRemote.transact(51, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  certAlias = reply.readString();
                  return certAlias;
               }
               certAlias = LanriLorSdkService.Stub.getDefaultImpl().getCertificateAlias(templateName);
            } finally {
               reply.recycle();
               parcel.recycle();
            }

            return certAlias;

         }

         /**
          * Code 56. The descriptor is sent after a presence flag, and the default implementation
          * receives the same descriptor object that the caller passed in.
          */
         @Override
         public int uploadLogs(ParcelFileDescriptor pfd) throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            int logs;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               if (pfd != null) {
                  // For a non-null descriptor the layout is flag 1, then the descriptor. Writing
                  // with flags 0 leaves the caller's descriptor open, so the caller remains
                  // responsible for closing it.
                  parcel.writeInt(1);
                  pfd.writeToParcel(parcel, 0);
               } else {
                  // A lone 0 tells the receiver there is no descriptor to read, which keeps the
                  // argument layout unambiguous.
                  parcel.writeInt(0);
               }
               boolean bind = this.mRemote.transact(56, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  logs = reply.readInt();
                  return logs;
               }
               logs = LanriLorSdkService.Stub.getDefaultImpl().uploadLogs(pfd);
            } finally {
               reply.recycle();
               parcel.recycle();
            }

            return logs;

         }

         /**
          * Code 90 sends the level as a single int and expects no result, only a possible
          * exception.
          */
         @Override
         public void setLogLevel(int level) throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               parcel.writeInt(level);
               boolean bind = this.mRemote.transact(90, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
               } else {
                  LanriLorSdkService.Stub.getDefaultImpl().setLogLevel(level);
               }
            } finally {
               reply.recycle();
               parcel.recycle();
            }

         }

         /**
          * Code 82. The Bundle and the ResultReceiver each get their own presence flag, written in
          * that order. For example, a null bundle with a receiver is sent as 0, then 1, then the
          * receiver data.
          */
         @Override
         public void requestCompliance(Bundle bundle, ResultReceiver resultReceiver) throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               if (bundle != null) {
                  parcel.writeInt(1);
                  bundle.writeToParcel(parcel, 0);
               } else {
                  parcel.writeInt(0);
               }
               if (resultReceiver != null) {
                  parcel.writeInt(1);
                  // A ResultReceiver writes itself as a Binder reference, so the service gets a
                  // handle that reaches back to the caller's receiver, not a copy of it.
                  resultReceiver.writeToParcel(parcel, 0);
               } else {
                  parcel.writeInt(0);
               }
               boolean bind = this.mRemote.transact(82, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
               } else {
                  LanriLorSdkService.Stub.getDefaultImpl().requestCompliance(bundle, resultReceiver);
               }
            } finally {
               reply.recycle();
               parcel.recycle();
            }

         }

         /**
          * Code 61, no arguments, one int in the reply.
          */
         @Override
         public int getRestrictionFlags() throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            int flags;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               boolean bind = this.mRemote.transact(61, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  flags = reply.readInt();
                  return flags;
               }
               flags = LanriLorSdkService.Stub.getDefaultImpl().getRestrictionFlags();
            } finally {
               reply.recycle();
               parcel.recycle();
            }

            return flags;

         }

         /**
          * Code 45 sends one string. The reply holds a presence int and then, if that int is
          * nonzero, the fields that CertificateDefinition.CREATOR reads.
          */
         @Override
         public CertificateDefinition getCertificateDefinition(String alias) throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            CertificateDefinition certDef;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               parcel.writeString(alias);
               boolean bind = this.mRemote.transact(45, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  // CREATOR must consume exactly the bytes the service wrote for this object,
                  // since nothing else in the reply follows it.
                  certDef = (0 != reply.readInt()) ? CertificateDefinition.CREATOR.createFromParcel(reply) : null;
                  return certDef;
               }
               certDef = LanriLorSdkService.Stub.getDefaultImpl().getCertificateDefinition(alias);
            } finally {
               reply.recycle();
               parcel.recycle();
            }

            return certDef;

         }

         /**
          * Code 83, no arguments, one int in the reply.
          */
         @Override
         public int getConnectionState() throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            int state;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               boolean bind = this.mRemote.transact(83, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  state = reply.readInt();
                  return state;
               }
               state = LanriLorSdkService.Stub.getDefaultImpl().getConnectionState();
            } finally {
               reply.recycle();
               parcel.recycle();
            }

            return state;

         }

         /**
          * Code 74, no arguments, one int in the reply.
          */
         @Override
         public int getErrorCount() throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            int errorCount;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               boolean bind = this.mRemote.transact(74, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  errorCount = reply.readInt();
                  return errorCount;
               }
               errorCount = LanriLorSdkService.Stub.getDefaultImpl().getErrorCount();
            } finally {
               reply.recycle();
               parcel.recycle();
            }

            return errorCount;

         }

         /**
          * Code 88. The Bundle is sent after a presence flag, and no result is read beyond a
          * possible exception.
          */
         @Override
         public void applyConfiguration(Bundle bundle) throws RemoteException {
             Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               if (bundle != null) {
                  parcel.writeInt(1);
                  bundle.writeToParcel(parcel, 0);
               } else {
                  parcel.writeInt(0);
               }
               boolean bind = this.mRemote.transact(88, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
               } else {
                  LanriLorSdkService.Stub.getDefaultImpl().applyConfiguration(bundle);
               }
            } finally {
               reply.recycle();
               parcel.recycle();
            }
         }

         /**
          * Code 89. The layout is the same as requestCompliance: Bundle flag and data, then
          * ResultReceiver flag and data. Only the code tells the two calls apart at the receiver.
          */
         @Override
         public void sendCommand(Bundle bundle,ResultReceiver resultReceiver) throws RemoteException {
             Parcel parcel = Parcel.obtain();
             Parcel reply = Parcel.obtain();
             try {
                parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
                if (bundle != null) {
                   parcel.writeInt(1);
                   bundle.writeToParcel(parcel, 0);
                } else {
                   parcel.writeInt(0);
                }
                if (resultReceiver != null) {
                   parcel.writeInt(1);
                   resultReceiver.writeToParcel(parcel, 0);
                } else {
                   parcel.writeInt(0);
                }
                boolean bind = this.mRemote.transact(89, parcel, reply, 0);
                if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                   reply.readException();
                } else {
                   LanriLorSdkService.Stub.getDefaultImpl().sendCommand(bundle,resultReceiver);
                }
             } finally {
                reply.recycle();
                parcel.recycle();
             }

         }

         /**
          * Code 78, no arguments, one int in the reply.
          */
         @Override
         public int getEnrollmentStatus() throws RemoteException {
             Parcel parcel = Parcel.obtain();
             Parcel reply = Parcel.obtain();
             int flags;
             try {
                parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
                boolean bind = this.mRemote.transact(78, parcel, reply, 0);
                if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                   reply.readException();
                   flags = reply.readInt();
                   return flags;
                }
                flags = LanriLorSdkService.Stub.getDefaultImpl().getEnrollmentStatus();
             } finally {
                reply.recycle();
                parcel.recycle();
             }

             return flags;
         }

         /**
          * Code 49. The reply int is converted to a boolean, so 0 means false and any other value
          * means true.
          */
         @Override
         public boolean isAppManaged(String str) throws RemoteException {
              Parcel parcel = Parcel.obtain();
              Parcel reply = Parcel.obtain();
              boolean managedResult;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               parcel.writeString(str);
               boolean bind = this.mRemote.transact(49, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  managedResult = reply.readInt() != 0;
                  return managedResult;
               }
               managedResult = LanriLorSdkService.Stub.getDefaultImpl().isAppManaged(str);
            } finally {
               reply.recycle();
               parcel.recycle();
            }
               return  managedResult;

         }

         /**
          * Code 24, no arguments, one int in the reply.
          */
         @Override
         public int getRegistrationState() throws RemoteException {
              Parcel parcel = Parcel.obtain();
              Parcel reply = Parcel.obtain();
              int registrationState;
              try {
                 parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
                 if (this.mRemote.transact(24, parcel, reply, 0) || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                    reply.readException();
                    registrationState = reply.readInt();
                    return registrationState;
                 }

                 registrationState = LanriLorSdkService.Stub.getDefaultImpl().getRegistrationState();
              } finally {
                 reply.recycle();
                 parcel.recycle();
              }

              return registrationState;

         }

         /**
          * Code 52, with no arguments and no return value. It blocks until the service replies or
          * fails.
          */
         @Override
         public void startSync() throws RemoteException {
             Parcel parcel = Parcel.obtain();
             Parcel reply = Parcel.obtain();

             try {
                parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
                boolean bind = this.mRemote.transact(52, parcel, reply, 0);
                if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                   reply.readException();
                } else {
                   LanriLorSdkService.Stub.getDefaultImpl().startSync();
                }
             } finally {
                reply.recycle();
                parcel.recycle();
             }

         }



         /**
          * Code 55, with no arguments and no return value; only a possible exception is read from
          * the reply.
          */
         @Override
         public void resetSdk() throws RemoteException {
             Parcel parcel = Parcel.obtain();
             Parcel reply = Parcel.obtain();

             try {
                parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
                boolean bind = this.mRemote.transact(55, parcel, reply, 0);
                if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                   reply.readException();
                } else {
                   LanriLorSdkService.Stub.getDefaultImpl().resetSdk();
                }
             } finally {
                reply.recycle();
                parcel.recycle();
             }

         }

         /**
          * Code 47, with no arguments and no return value; the reply is read only for a possible
          * exception.
          */
         @Override
         public void refreshPolicies() throws RemoteException {
             Parcel parcel = Parcel.obtain();
             Parcel reply = Parcel.obtain();

             try {
                parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
                boolean bind = this.mRemote.transact(47, parcel, reply, 0);
                if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                   reply.readException();
                } else {
                   LanriLorSdkService.Stub.getDefaultImpl().refreshPolicies();
                }
             } finally {
                reply.recycle();
                parcel.recycle();
             }

         }

         /**
          * Code 58 sends the policy string and reads an int.
          */
         @Override
         public int checkPolicy(String policy) throws RemoteException {
              Parcel parcel = Parcel.obtain();
              Parcel reply = Parcel.obtain();
              int checkPolicy;
              try {
                 parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
                 parcel.writeString(policy);
                 if (this.mRemote.transact(58, parcel, reply, 0) || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                    reply.readException();
                    checkPolicy = reply.readInt();
                    return checkPolicy;
                 }

                 checkPolicy = LanriLorSdkService.Stub.getDefaultImpl().checkPolicy(policy);
              } finally {
                 reply.recycle();
                 parcel.recycle();
              }

              return checkPolicy;

         }

         /**
          * Code 37. The two strings go first, then the flag as 1 or 0; the service replies with
          * one String.
          */
         @Override
         public String getProfileValue(String resource, String key, boolean fromAgent) throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String profileValue;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               parcel.writeString(resource);
               parcel.writeString(key);
               parcel.writeInt(fromAgent ? 1 : 0);
               boolean bind = this.mRemote.transact(37, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  profileValue = reply.readString();
                  return profileValue;
               }

               profileValue = LanriLorSdkService.Stub.getDefaultImpl().getProfileValue(resource, key, fromAgent);
            } finally {
               reply.recycle();
               parcel.recycle();
            }
            return profileValue;

         }

         /**
          * Code 38 sends the key and reads one String, which may be null.
          */
         @Override
         public String getAppSetting(String key) throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String appSetting;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               parcel.writeString(key);
               boolean bind = this.mRemote.transact(38, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  appSetting = reply.readString();
                  return appSetting;
               }

               appSetting = LanriLorSdkService.Stub.getDefaultImpl().getAppSetting(key);
            } finally {
               reply.recycle();
               parcel.recycle();
            }

            return appSetting;

         }

         /**
          * Code 40 sends one string and reads one String back.
          */
         @Override
         public String getAppSecret(String secret) throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String appSecret;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               parcel.writeString(secret);
               boolean bind = this.mRemote.transact(40, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  appSecret = reply.readString();
                  return appSecret;
               }

               appSecret = LanriLorSdkService.Stub.getDefaultImpl().getAppSecret(secret);
            } finally {
               reply.recycle();
               parcel.recycle();
            }

            return appSecret;

         }

         /**
          * Code 50 sends the package name. The reply is a string list, which is null when the
          * service wrote a null list.
          */
         @Override
         public List<String> getCertificateNames(String packageName) throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            List<String> certificateNames;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               parcel.writeString(packageName);
               boolean result = this.mRemote.transact(50, parcel, reply, 0);
               if (result || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  certificateNames = reply.createStringArrayList();
                  return certificateNames;
               }

               certificateNames = LanriLorSdkService.Stub.getDefaultImpl().getCertificateNames(packageName);
            } finally {
               reply.recycle();
               parcel.recycle();
            }

            return certificateNames;

         }

         /**
          * Code 60. The result is read with readLong, so the service must write a 64-bit value in
          * that position.
          */
         @Override
         public long getLastSyncTime() throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            long lastSyncTime;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               boolean bind = this.mRemote.transact(60, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  lastSyncTime = reply.readLong();
                  return lastSyncTime;
               }

               lastSyncTime = LanriLorSdkService.Stub.getDefaultImpl().getLastSyncTime();
            } finally {
               reply.recycle();
               parcel.recycle();
            }

            return lastSyncTime;

         }

         /**
          * Code 62. Two strings are written, then a Binder reference for the callback, and the
          * reply carries an int.
          */
         @Override
         public int registerCallback(String packageName, String file, ICertificateReceiver callback) throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            int registered;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               parcel.writeString(packageName);
               parcel.writeString(file);
               // A null callback is sent as a null binder rather than being left out, so the
               // argument layout always contains three entries.
               parcel.writeStrongBinder(callback != null ? callback.asBinder() : null);
               boolean bind = this.mRemote.transact(62, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  registered = reply.readInt();
                  return registered;
               }

               registered = LanriLorSdkService.Stub.getDefaultImpl().registerCallback(packageName, file, callback);
            } finally {
               reply.recycle();
               parcel.recycle();
            }

            return registered;

         }

         /**
          * Code 79. The layout is both strings, then each Intent with its own presence flag, and
          * the reply int is converted to a boolean.
          */
         @Override
         public boolean dispatchIntent(String url, String resource, Intent intent, Intent intent2) throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean dispatched;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               parcel.writeString(url);
               parcel.writeString(resource);
               // For example, a non-null first Intent and a null second one are written as 1, then
               // the first Intent's data, then 0.
               if (intent != null) {
                  parcel.writeInt(1);
                  intent.writeToParcel(parcel, 0);
               } else {
                  parcel.writeInt(0);
               }
               if (intent2 != null) {
                  parcel.writeInt(1);
                  intent2.writeToParcel(parcel, 0);
               } else {
                  parcel.writeInt(0);
               }
               boolean bind = this.mRemote.transact(79, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  dispatched = reply.readInt() != 0;
                  return dispatched;
               }

               dispatched = LanriLorSdkService.Stub.getDefaultImpl().dispatchIntent(url, resource, intent, intent2);
            } finally {
               reply.recycle();
               parcel.recycle();
            }

            return dispatched;

         }

         /**
          * Code 85 sends the key, and a nonzero reply int means true.
          */
         @Override
         public boolean hasPermission(String key) throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean hasPermission;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               parcel.writeString(key);
               boolean bind = this.mRemote.transact(85, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  hasPermission = reply.readInt() != 0;
                  return hasPermission;
               }

               hasPermission = LanriLorSdkService.Stub.getDefaultImpl().hasPermission(key);
            } finally {
               reply.recycle();
               parcel.recycle();
            }

            return hasPermission;

         }

         /**
          * Code 91 sends the alias. A reply int of 0 gives false, and any other value gives true.
          */
         @Override
         public boolean isCertificateValid(String alias) throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean isValid;
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               parcel.writeString(alias);
               boolean bind = this.mRemote.transact(91, parcel, reply, 0);
               if (bind || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  isValid = reply.readInt() != 0;
                  return isValid;
               }

               isValid = LanriLorSdkService.Stub.getDefaultImpl().isCertificateValid(alias);
            } finally {
               reply.recycle();
               parcel.recycle();
            }

            return isValid;

         }

         /**
          * Transaction 27, no arguments.
          */
         @Override
         public int getDeviceMode() throws RemoteException {
            // Returns straight from the reply, with no local variable, but the dispatch test and
            // the recycling are the same as in the methods above.
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               if (this.mRemote.transact(27, parcel, reply, 0) || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  return reply.readInt();
               }
               return LanriLorSdkService.Stub.getDefaultImpl().getDeviceMode();
            } finally {
               reply.recycle();
               parcel.recycle();
            }
         }

         /**
          * Transaction 32, no arguments.
          */
         @Override
         public String getSerialNumber() throws RemoteException {
            // Reads one String, which may be null. The finally block still runs after the return
            // expression has been evaluated.
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               if (this.mRemote.transact(32, parcel, reply, 0) || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  return reply.readString();
               }
               return LanriLorSdkService.Stub.getDefaultImpl().getSerialNumber();
            } finally {
               reply.recycle();
               parcel.recycle();
            }
         }

         /**
          * Transaction 59, no arguments.
          */
         @Override
         public String getServiceToken() throws RemoteException {
            // Reads a single String; the fallback is taken only when transact returns false and a
            // default is set.
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               if (this.mRemote.transact(59, parcel, reply, 0) || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  return reply.readString();
               }
               return LanriLorSdkService.Stub.getDefaultImpl().getServiceToken();
            } finally {
               reply.recycle();
               parcel.recycle();
            }
         }

         /**
          * Transaction 63, one string argument.
          */
         @Override
         public int deleteAlias(String alias) throws RemoteException {
            // The alias is written after the token and the reply carries an int. This is a
            // separate code from deleteCertificate even though the argument shape is the same.
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               parcel.writeString(alias);
               if (this.mRemote.transact(63, parcel, reply, 0) || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  return reply.readInt();
               }
               return LanriLorSdkService.Stub.getDefaultImpl().deleteAlias(alias);
            } finally {
               reply.recycle();
               parcel.recycle();
            }
         }

         /**
          * Transaction 72, one string argument.
          */
         @Override
         public String getDeviceUuid(String key) throws RemoteException {
            // Sends the key and reads one String back, which is null if the service wrote a null
            // string.
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               parcel.writeString(key);
               if (this.mRemote.transact(72, parcel, reply, 0) || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  return reply.readString();
               }
               return LanriLorSdkService.Stub.getDefaultImpl().getDeviceUuid(key);
            } finally {
               reply.recycle();
               parcel.recycle();
            }
         }

         /**
          * Transaction 73, one string argument.
          */
         @Override
         public String getDeviceStatus(String key) throws RemoteException {
            // Sends the key and reads one String. As in the other methods, the default
            // implementation receives the original argument.
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
               parcel.writeInterfaceToken(LanriLorSdkService.Stub.DESCRIPTOR);
               parcel.writeString(key);
               if (this.mRemote.transact(73, parcel, reply, 0) || LanriLorSdkService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  return reply.readString();
               }
               return LanriLorSdkService.Stub.getDefaultImpl().getDeviceStatus(key);
            } finally {
               reply.recycle();
               parcel.recycle();
            }
         }
      }
   }
}
