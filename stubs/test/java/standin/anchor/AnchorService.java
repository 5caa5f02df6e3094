// Stand-in for the management agent ("anchor") app that the SDK client binds to: its SDK service,
// the binder behind the AIDL interface com.lanrilor.sdk.ILanriLorSDKService. It decodes the
// transactions that the SDK's client proxy (com.lanrilor.sdk.LanriLorSdkService.Stub.Proxy) sends,
// for the calls the SDK jobs make, and answers from the state a test sets: the anchor's API version,
// enrollment, SSO mode and session, the profiles as JSON, the app configuration and the token of its
// last broadcast, the server details it was enrolled with. install() puts the anchor app on Robolectric's package manager, signed with the
// certificate the SDK trusts, exporting the service, its SSO login screen and the authentication and
// passcode screens apps launch to unlock through it, and hands this binder to bindService.
package standin.anchor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Base64;

import com.lanrilor.sdk.SDKManager;
import com.lanrilor.sdk.SDKStatusCode;

import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AnchorService extends Binder {
    public static final String DESCRIPTOR = "com.lanrilor.sdk.ILanriLorSDKService";
    public static final String PACKAGE = "com.lanrilor.androidagent";
    public static final ComponentName SERVICE = new ComponentName(PACKAGE, PACKAGE + ".sdk.SDKService");
    public static final ComponentName SSO_LOGIN = new ComponentName(PACKAGE, PACKAGE + ".sso.SSOLoginActivity");
    public static final String SSO_LOGIN_ACTION = "com.lanrilor.workspace.sso.ui.SSOLoginActivity.action.DISPLAY_SSO_LOGIN_ACTIVITY";

    // Status codes of the SDK protocol (SDKStatusCode): success and failure.
    private static final int SUCCESS = 1;
    private static final int FAIL = 0;

    public volatile int apiVersion = 13;
    public volatile boolean enrolled;
    public volatile boolean ssoEnabled;
    public volatile boolean ssoSessionValid;
    /** How the anchor is enrolled: an AnchorAppEnrollmentState name. */
    public volatile String enrollmentState = "UNKNOWN";
    /** The anchor's enrollment status code, as getAnchorAppState reads it (1 ready, 2 locked); -1 none. */
    public volatile int enrollmentStatus = -1;
    /** Token sent with the anchor's last broadcast; null when it sent none. */
    public volatile String broadcastToken;
    public volatile Bundle appConfiguration = new Bundle();
    /** Profiles as JSON; null until the console has sent one. */
    public volatile String applicationProfile;
    public volatile String anchorStatus;
    public volatile String loggingSettings;
    public volatile String sdkProfile;
    /** Profiles of each profile group type, as JSON; and the apps each VPN profile allows. */
    public final Map<String, List<String>> profilesByType = new ConcurrentHashMap<>();
    public final Map<String, List<String>> vpnAllowedApps = new ConcurrentHashMap<>();

    /** What the anchor was enrolled with, handed to apps that ask while it is enrolled. */
    public volatile String deviceUid;
    public volatile String serverName;
    public volatile int serverPort;
    public volatile String groupId;
    public volatile String userId;
    public volatile String activationCode;
    public volatile String password;
    /** The passcode the anchor's user set; null for none. */
    public volatile String passcode;
    /** Per-app values the console set (the HMAC token per device id, for example). */
    public final Map<String, String> configValues = new ConcurrentHashMap<>();

    /** What client apps told the anchor. */
    public final List<String> removedProfiles = new CopyOnWriteArrayList<>();
    public final List<String> profileListeners = new CopyOnWriteArrayList<>();
    public final List<Bundle> operationalEvents = new CopyOnWriteArrayList<>();
    /** The app data apps sent along with their diagnostic logs. */
    public final List<String> diagnosticAppData = new CopyOnWriteArrayList<>();

    public AnchorService install(Application app) {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.signatures = new Signature[]{new Signature(trustedCertificate())};
        packages.installPackage(info);
        packages.addServiceIfNotPresent(SERVICE);
        packages.addIntentFilterForService(SERVICE, new IntentFilter(DESCRIPTOR));
        packages.addActivityIfNotPresent(SSO_LOGIN);
        IntentFilter login = new IntentFilter(SSO_LOGIN_ACTION);
        login.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(SSO_LOGIN, login);
        for (String screen : new String[]{".login.SDKAuthenticationActivity", ".login.SDKPasscodeActivity"}) {
            ComponentName component = new ComponentName(PACKAGE, PACKAGE + screen);
            packages.addActivityIfNotPresent(component);
            IntentFilter init = new IntentFilter(PACKAGE + screen + ".INIT");
            init.addCategory(Intent.CATEGORY_DEFAULT);
            packages.addIntentFilterForActivity(component, init);
        }
        shadowOf(app).setComponentNameAndServiceForBindService(SERVICE, this);
        // The connection is reported within bindService, as the SDK waits for it on the caller's
        // thread, which in a test is Robolectric's main thread.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        return this;
    }

    /** The anchor app is signed with the first certificate the SDK accepts for it. */
    private static byte[] trustedCertificate() {
        try {
            Field field = SDKManager.class.getDeclaredField("ANCHOR_APP_SIGNATURES");
            field.setAccessible(true);
            return Base64.decode(((String[]) field.get(null))[0], Base64.DEFAULT);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private int status(boolean ok) {
        return ok ? SUCCESS : FAIL;
    }

    /** 1 for the token of the last broadcast; 0 when neither side has one; -1 otherwise. */
    private int checkToken(String token) {
        if (token == null) {
            return broadcastToken == null ? 0 : -1;
        }
        return token.equals(broadcastToken) ? 1 : -1;
    }

    /** Enrollment details are answered only while enrolled; else the "not enrolled" message. */
    private String enrolledValue(String value) {
        return enrolled ? value : SDKStatusCode.SDK_RES_DEVICE_NOT_ENROLLED.getMessage();
    }

    private static boolean reply(Parcel reply, String value) {
        reply.writeNoException();
        reply.writeString(value);
        return true;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == INTERFACE_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        switch (code) {
            case 1: // API version
                reply.writeNoException();
                reply.writeInt(apiVersion);
                return true;
            case 2: // device uid
                return reply(reply, enrolled ? deviceUid : null);
            case 6:
                return reply(reply, enrolledValue(groupId));
            case 37: // a per-app value: resource, key, encrypted
                data.readString();
                return reply(reply, enrolledValue(configValues.get(data.readString())));
            case 39:
                return reply(reply, enrolledValue(password));
            case 50: // the profiles of a type
                List<String> profiles = profilesByType.get(data.readString());
                reply.writeNoException();
                reply.writeStringList(enrolled && profiles != null ? profiles : new ArrayList<>());
                return true;
            case 59:
                return reply(reply, enrolledValue(serverName));
            case 63: // validate a passcode
                boolean right = passcode != null && passcode.equals(data.readString());
                reply.writeNoException();
                reply.writeInt(status(right));
                return true;
            case 64: // apps a VPN profile allows
                List<String> apps = vpnAllowedApps.get(data.readString());
                reply.writeNoException();
                reply.writeStringList(apps);
                return true;
            case 72:
                return reply(reply, enrolledValue(userId));
            case 73:
                return reply(reply, enrolledValue(activationCode));
            case 74: // server port
                reply.writeNoException();
                reply.writeInt(enrolled ? serverPort : -1);
                return true;
            case 7: // enrolled?
                reply.writeNoException();
                reply.writeInt(status(enrolled));
                return true;
            case 17: // application profile
                reply.writeNoException();
                reply.writeString(enrolled ? applicationProfile : null);
                return true;
            case 25: // SSO session valid?
                reply.writeNoException();
                reply.writeInt(status(ssoSessionValid));
                return true;
            case 30: // SSO mode on?
                reply.writeNoException();
                reply.writeInt(status(ssoEnabled));
                return true;
            case 42: // anchor status
                reply.writeNoException();
                reply.writeString(enrolled ? anchorStatus : null);
                return true;
            case 49: // listen to a profile group
                profileListeners.add(data.readString());
                reply.writeNoException();
                reply.writeInt(enrolled ? 1 : 0);
                return true;
            case 57: // logging settings
                reply.writeNoException();
                reply.writeString(loggingSettings);
                return true;
            case 67: // broadcast token check
                int valid = checkToken(data.readString());
                reply.writeNoException();
                reply.writeInt(valid);
                return true;
            case 69: // forget this package's profile
                removedProfiles.add(data.readString());
                reply.writeNoException();
                return true;
            case 71: // app configuration
                Bundle configuration = enrolled ? appConfiguration : null;
                reply.writeNoException();
                reply.writeInt(configuration == null ? 0 : 1);
                if (configuration != null) {
                    configuration.writeToParcel(reply, 0);
                }
                return true;
            case 75: // SDK profile
                reply.writeNoException();
                reply.writeString(enrolled ? Objects.toString(sdkProfile, "") : "");
                return true;
            case 76: // listen to SDK profile updates
                reply.writeNoException();
                reply.writeInt(enrolled ? 1 : 0);
                return true;
            case 78: // enrollment status
                reply.writeNoException();
                reply.writeInt(enrollmentStatus);
                return true;
            case 86: // enrollment state
                reply.writeNoException();
                reply.writeString(enrollmentState);
                return true;
            case 88: // operational data event
                if (data.readInt() != 0) {
                    operationalEvents.add(Bundle.CREATOR.createFromParcel(data));
                }
                reply.writeNoException();
                return true;
            case 58: // app data for diagnostic logs
                diagnosticAppData.add(data.readString());
                reply.writeNoException();
                reply.writeInt(status(enrolled));
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
