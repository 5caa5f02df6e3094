/*
 * Binds an app to the remote service of an anchor app whose signature has been checked, and
 * exposes that service through one SDKManager object. init stores the context and calls connect.
 * connect picks the anchor package (the saved enrolled package first, then the AnchorAppInfo
 * list), resolves its service class, binds, and waits on a latch until mConnection has stored
 * sService and sVersion. Almost every instance method then calls connect again, checks sVersion
 * where a feature needs a newer service, makes one remote call, and turns the reply into a
 * boolean, an object or an exception through throwAptLanriLorSDKException. All binding state is
 * static and shared across threads: deinit clears it, and the static SSO helpers start the
 * anchor's login activity by intent.
 */
package com.lanrilor.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.lanrilor.bizlib.model.CertificateDefinition;
import com.lanrilor.log.LegacyLogInfoProvider;
import com.lanrilor.log.LogInfoProviderHolder;
import com.lanrilor.log.SDKLogManager;
import com.lanrilor.sdk.appinfo.ClientAppInfoHelper;
import com.lanrilor.sdk.logging.Logger2;
import com.lanrilor.sdk.operationaldata.OperationalDataUtil;
import com.lanrilor.sdk.profile.ProfileBase;
import com.lanrilor.sdk.profile.ProfileConfig;
import com.lanrilor.sdk.profile.ProfileCounters;
import com.lanrilor.sdk.profile.ProfileFactory;
import com.lanrilor.sdk.profile.ProfileGroupList;
import com.lanrilor.sdk.profile.ProfileHolder;
import com.lanrilor.sdk.profile.ProfileListener;
import com.lanrilor.sdk.profile.ProfileState;
import com.lanrilor.sdk.shareddevice.ClearReasonCode;
import com.lanrilor.sdk.shareddevice.SharedDeviceHolder;
import com.lanrilor.sdk.shareddevice.SharedDeviceListener;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.AppSignatureUtils;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SDKManager {

    /**
     * Dialog type put under DIALOG_TYPE by endSSOSessionAndPromptPasscod.
     * DIALOG_SDK_AUTHENTICATION is the type used by validateSSOAuthentication and
     * validateSSOSession.
     */
    private static final int DIALOG_ENDSSO_LOGIN_PASSCODE = 12;
    private static final int DIALOG_SDK_AUTHENTICATION = 20;

    /**
     * Extra keys put on the login intents built below, together with the caller's package name and
     * the SDK flag.
     */
    private static final String DIALOG_TYPE = "dialog_type";
    private static final String FROM_SDK = "from_SDK";
    private static final String FROM_PACKAGE = "PackageName";
    private static final String REQUIRED_AUTHENTICATION_TYPE = "authenticationType";
    private static final String VALIDATE_CREDENTIALS = "validateCredentialsOnly";
    /**
     * Action of every login intent. Each intent is also given setPackage with the binding package,
     * so only that anchor package can handle it.
     */
    private static final String DISPLAY_SSO_LOGIN_ACTIVITY = "com.lanrilor.workspace.sso.ui.SSOLoginActivity.action.DISPLAY_SSO_LOGIN_ACTIVITY";
    /**
     * Set by init and cleared by deinit. connect refuses to bind while it is null, and the
     * preference, package manager and binding calls all go through it.
     */
    private static Context sContext;
    /**
     * Singleton created on first use and handed back by init. validateSSOSession returns FAIL
     * while it is null.
     */
    private static SDKManager sInstance;
    /**
     * Bound service proxy. It stays null until onServiceConnected stores it or the two-argument
     * init injects one. It is package-private, so other classes in this package can reach it.
     */
    static LanriLorSdkService sService;

    /**
     * Request codes for startActivityForResult. LOGIN_PASSCODE_REQUEST is used by
     * getSsoSessionReturnCode and VALIDATE_AUTHENTICATION_REQUEST by startActivityResolver, so an
     * Activity can tell the two results apart in onActivityResult.
     */
    public static final int LOGIN_PASSCODE_REQUEST = 12;
    public static final int SET_PASSCODE_REQUEST = 10;
    public static final int SSO_AUTHENTICATION_REQUEST = 11;
    public static final int VALIDATE_AUTHENTICATION_REQUEST = 13;
    /**
     * A fresh latch with a count of one is created for each bind attempt. onServiceConnected
     * counts it down, and connect sets it back to null after waiting.
     */
    private static CountDownLatch sLatch;
    /**
     * Service version reported by getServiceState at bind time. Methods compare it with a minimum
     * between 2 and 13 before calling newer service methods. It is 0 after a disconnect.
     */
    private static int sVersion;
    /**
     * Anchor package chosen by the current connect. onServiceConnected saves it to preferences
     * when getBuildType reports success.
     */
    private static String sBindingPackageName;
    private static final String TAG = "SDKManager";
    /**
     * Accepted signer entries. getBindingPackageName passes a package's first signing certificate
     * bytes and this array to AppSignatureUtils.hasMatchingKey, and only a matching package is
     * bound. Entries are compared as given, so each string must stay intact.
     */
    private static final String []ANCHOR_APP_SIGNATURES = new String[]{
            "MIICUTCCAbqgAwIBAgIES2IHpTANBgkqhkiG9w0BAQUFADBtMRAwDgYDVQQGEwdVbmtub3duMRAwDgYDVQQIEwdVbmtub3duMRAwDgYDVQQHEwdVbmtub3duMREwDwYDVQQKEwhBaXJXYXRjaDEQMA4GA1UECxMHVW5rbm93bjEQMA4GA1UEAxMHVW5rbm93bjAeFw0xMDAxMjgyMTU0NDVaFw0zNzA2MTUyMTU0NDVaMG0xEDAOBgNVBAYTB1Vua25vd24xEDAOBgNVBAgTB1Vua25vd24xEDAOBgNVBAcTB1Vua25vd24xETAPBgNVBAoTCEFpcldhdGNoMRAwDgYDVQQLEwdVbmtub3duMRAwDgYDVQQDEwdVbmtub3duMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCb6dXyXFztqu+0UJrhhQ5JejJokKxntGLeJ/IiTxJzXYMqe13slO8bh5bSvOOCfHTTSakOeaI5E1jBAgs0+5v0s90VGKBkAHk+85/XpfuJarf8q66w7aIAc5FtB12SYONLLdCJXSVooOwmWY8bL16OWFH+RHm/gDf1hwXX4dEMjQIDAQABMA0GCSqGSIb3DQEBBQUAA4GBAFeiL6z869Z8JVJvdNGOLC05GnozgceBbxdL9gAIJvW5jZ/J9wRYQiJijhiXG3mhDluhXkncqaT0IA8gjFyoYRosKL3S6FN6cT+o4XdfwXjWNGzfJ88jiOd12QaUOC8WAhxOMPr5jYYg72f1+a2jcNu9CawhsDWt4HEjSccI7t/M",

            "MIIDVTCCAj2gAwIBAgIEWsP6ujANBgkqhkiG9w0BAQsFADBbMQswCQYDVQQGEwJ1czELMAkGA1UECBMCZ2ExDDAKBgNVBAcTA2F0bDERMA8GA1UEChMIYWlyd2F0Y2gxDDAKBgNVBAsTA2RldjEQMA4GA1UEAxMHYW5kcm9pZDAeFw0xNTA1MDEyMDIzMjJaFw00MjA5MTYyMDIzMjJaMFsxCzAJBgNVBAYTAnVzMQswCQYDVQQIEwJnYTEMMAoGA1UEBxMDYXRsMREwDwYDVQQKEwhhaXJ3YXRjaDEMMAoGA1UECxMDZGV2MRAwDgYDVQQDEwdhbmRyb2lkMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvBxFngKwo5Mjeoj3V7Z3pfplXL/TGIfy0b3en9WefnPG/WMgOPA1pHWpZWeVLezB1YNvlVtZKAEt/3GJffOnrH78T8o6TmWek4BUpRllJpWCb1igzhjlIVXCkBRea4r4EHlDsKvrLZYR+NrisZWtkb7UJVgIr3qn2RAraHVP82uPDj9twVvto1ICNao0znCGNlGbZbnlTTNzHMEUSzbJS/dwk2FLl+8bh9xDwvT6O2DguvbssZHxi1LmAdsXGiV53oSFEYj1rdYzJXPy36t5ozb9LTukcVo3LKwwqx8lZoXWT3IDk2Lm7A9sP09pt05TjutfxRIhY51mhxsnV4zYmQIDAQABoyEwHzAdBgNVHQ4EFgQUxYhKWryVx5HUALSLxmYJWNdhMk4wDQYJKoZIhvcNAQELBQADggEBAKm9NVEH2O0pTFG0ODGZAvqBcOZ5eKArJaGa/VEXjBVXMoQL5ahyftpHAbha89YA8fMOi/pivHq0vAhpqr9pJaeXnyDQtDN4NkzVLCeEqor9H/XKA2PJt9Q2I1yUbhK6Mj3xqie6oHvuz0ObaZ41ivz+3QsIoPRBNmxVolox73yc3okxnRIon6K1v8bpRqanzwcYVoPRBfAXqZuFbwandEvMrf1dM9d80BX//C7OVdCpagMX+oHCOD3XIoRQWenTMFW7A1y19YVHDmpkP7iXV3ihnHsXoqmDheudEe0XonfjVJQ1nuYYhZJbg6+dUxB7h7Hl8x88yXRtY3f7fAZPICg=",
            "MIICtDCCAZygAwIBAgIET1opTDANBgkqhkiG9w0BAQUFADAcMRowGAYDVQQDExFBaXJXYXRjaCBBaXJXYXRjaDAeFw0xMjAzMDkxNjAxMTZaFw0zOTA3MjYxNjAxMTZaMBwxGjAYBgNVBAMTEUFpcldhdGNoIEFpcldhdGNoMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhyHNobIB9VU45Eu/MoL/Hq6M7kyBueeaxy5qXdSRyemY38DiPDoMo2gZaw5+O7keHfWMDYcb2pxPoG0aDwho30X/qhtxYYffY30/OSJN/bXSOTMZOGXxahgsNyWcmvYX2LG+K12Bqybn8eGBLxUKR2O9aItZ79JBkXYBs69Ow3S143WA4AUfx7nwf29nOTVBW0m4vANS1gSpLJdhTxm+xUY17yrqsRAjnqFMHRAmRV+HWLfatc2gpTkFCYR33ih8zFHJcDynHNQlAzNdmS/gcjZShzSL8NO9Wayins4oMl2AE1PsubnzlQrxx8D5A5Bkp0vMFPn0NQHVPd6Ce2fDOwIDAQABMA0GCSqGSIb3DQEBBQUAA4IBAQAx7/dj+fMc7q39FrqfeeliTxT9gh0byX0U5aIVYryTuKVZAHczS6hTppax3XLAM/IRD78aQjgJPdYz+i3+/xxnvgWTU+d7Q9oHMfmsvXdObwN80oYF2mNnAbGh6S0g+DPxDG9xbthWS9RGvQwwAk/RCJq9yDo5B2hlj2hw+o8Gz4jP9gZZBdQCQlLIQ9Tr92DAa/NkeOHVkM11uTlLYKpcdLkklTe/nzHDSyDw8N94iW2kMaw0NTiiFdsdu3geC6+OkXjcsvynL+vxcm70+QjLiTI6wceW1UcLa4WA41c9OrV9pljCrS4M5cELcbWm5raCbw/nEhTrebdsGTn9Qgzn"
    };

    /**
     * Receives the callbacks for the bind started in connect. onServiceConnected fills sService
     * and sVersion and releases connect's wait; onServiceDisconnected clears both so the next
     * connect() binds again.
     */
    private static ServiceConnection mConnection = new ServiceConnection() {
        // The service version is read first because the removeProfile call below goes only to
        // services above version 3: version 3 skips it, while version 4 calls it with this app's
        // package name. sService and sVersion are assigned before countDown, so the thread waiting
        // in connect sees them once await returns, because countDown gives that happens-before
        // edge.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // asInterface wraps the binder in the AIDL proxy, or returns the local object when the
            // service lives in this process.
            LanriLorSdkService newService = LanriLorSdkService.Stub.asInterface(service);
            try {
                int version = newService.getServiceState();
                if (version > 3) {
                    newService.removeProfile(sContext.getPackageName());
                }
                SDKManager.sService = newService;
                sVersion = version;
                if (sLatch != null) {
                    sLatch.countDown();
                }
                // The bound anchor package is recorded only when getBuildType reports
                // SDK_RES_SUCCESS. Any other reply blanks both the package key and its version
                // key. getCurrentEnrolledAnchorAppPackage and getBindingPackageName read the
                // package key on the next bind. commit() writes synchronously on the callback
                // thread.
                SharedPreferences.Editor sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(sContext).edit();
                if (sService.getBuildType() == SDKStatusCode.SDK_RES_SUCCESS.getCode()) {
                    sharedPreferencesEditor.putString("awSdkEnrolledAnchorAppPkgName", sBindingPackageName).commit();
                } else {
                    sharedPreferencesEditor.putString("awSdkEnrolledAnchorAppPkgName", "").commit();
                    sharedPreferencesEditor.putString("awSdkEnrolledAnchorAppPkgNameVersion", "").commit();
                }

                // linkToDeath lets mDeathRecipient try a rebind if the anchor's process dies. It
                // runs after the latch has been released, so connect may already have returned
                // before this registration happens.
                AppLogger.infoWithTag("LanriLorSDK", "Registering the DeathRecipient!!");
                service.linkToDeath(mDeathRecipient, 0);
            } catch (Exception e) {
                if (sLatch != null) {
                    sLatch.countDown();
                }
                AppLogger.errorWithTagAndThrowable("LanriLorSDK", "Exception on service connection", e);

            }
        }

        // Clearing sService makes the next connect() start a fresh bind. With sVersion at 0, each
        // sVersion < N gate fails until a new onServiceConnected sets the version again.
        @Override
        public void onServiceDisconnected(ComponentName className) {
            AppLogger.errorWithTag("LanriLorSDK", "service disconnected");
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            sService = null;
            sVersion = 0;
        }
    };
    /**
     * Runs on a binder thread when the anchor's process dies. It then calls connect(), which
     * starts a new bind only when sService is already null, as onServiceDisconnected leaves it. A
     * failure is only logged, because this callback has no way to throw.
     */
    private static IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            Log.i("LanriLorSDK", "Inside DeathRecipient.binderDied(). Binder process is killed!! De-Registering the DeathRecipient!!");
            // Unlinks from the dead binder before rebinding, so the recipient does not stay
            // registered on it.
            sService.asBinder().unlinkToDeath(mDeathRecipient, 0);
            try {
                Log.i("LanriLorSDK", "Inside DeathRecipient.binderDied(). Called 'connect' to try and bind again!!");
                connect();
            } catch (LanriLorSDKException e) {
                Log.e("LanriLorSDK", "Exception when trying to bind again in binderDied() callback!!!" + e);
            }
        }
    };

    /**
     * Adds a process lifecycle observer whose ON_START handler reports a "launch" operational data
     * event for sdkManager. ON_START is delivered each time the app returns to the foreground, so
     * the event is attempted on every return. reportOperationalDataEvent decides through
     * isHubReportingDue whether it is actually sent. The observer keeps a reference to sdkManager.
     */
    private static void attachLaunchEventCallback(final SDKManager sdkManager) {
        AppLogger.debugWithTag(TAG, "Registering app lifecycle observer for operational data reporting.");
        // The lifecycle observer is registered on the main thread
        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // ProcessLifecycleOwner follows the whole app process rather than one activity, so
                // the observer is not tied to any single screen.
                LifecycleOwner processLifecycleOwner = ProcessLifecycleOwner.get();
                processLifecycleOwner.getLifecycle().addObserver(new LifecycleObserver() {
                    @OnLifecycleEvent(Lifecycle.Event.ON_START)
                    public void onForeground() {
                        // Reported off the main thread, because connect() may wait for a service
                        // callback that is delivered on the main thread.
                        new Thread(new Runnable() {
                            // A LanriLorSDKException from connect or from the report is logged and
                            // dropped; nothing is retried here.
                            @Override
                            public void run() {
                                try {
                                    AppLogger.debugWithTag(TAG, "Reporting opdata launch event from Client SDK");
                                    sdkManager.reportOperationalDataEvent("launch");
                                } catch (LanriLorSDKException e) {
                                    AppLogger.errorWithTagAndThrowable(TAG, "Failed to report launch event", e);
                                }
                            }
                        }).start();
                    }
                });
            }
        });
    }

    /**
     * Constructed only through getInstance and getLanriLorSDKServiceInstance, once per sInstance.
     * Each construction runs initOperationalDataReporting, so a new instance created after deinit
     * registers its own lifecycle observer.
     */
    private SDKManager() {
        initOperationalDataReporting();
    }

    /**
     * Makes sure sService is bound before a remote call, and most instance methods call it first.
     * It is static synchronized, so concurrent callers queue on the class lock: the first one
     * binds, and later ones find sService set and return. A bind needs an anchor package from
     * getBindingPackageName and a service class from getBindingClassnameForPackage; if either is
     * missing the result is SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE.
     */
    private static synchronized void connect() throws LanriLorSDKException {
        if (sContext == null) {
            // throwAptLanriLorSDKException throws only for status codes <= 0. Any code in this
            // class that relies on it to stop execution needs a non-positive status.
            throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_DEVICE_INIT_WITHOUT_CONTEXT);
        }
        // When already connected there is nothing to do, which keeps the connect() at the start of
        // each instance method cheap.
        if (sService != null) {
            return;
        }

        boolean isBind = false;
        sLatch = new CountDownLatch(1);
        // Kept in a static so that onServiceConnected can save it as the enrolled anchor package.
        sBindingPackageName = getBindingPackageName(sContext);
        // Both null and an empty name count as no anchor. getBindingPackageName returns null when
        // no package qualifies.
        if(sBindingPackageName == null || sBindingPackageName.isEmpty()){
            AppLogger.errorWithTag("LanriLorSDK", "Error in retrieving the AnchorApp. Binding Failed!!");
            throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        String bindingClassname = getBindingClassnameForPackage(sBindingPackageName);
        if(bindingClassname == null || bindingClassname.isEmpty()){
            AppLogger.errorWithTag("LanriLorSDK", "Error in retrieving the Classname for binding. Binding Failed!!");
            throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        // An explicit component is built from the resolved package and class, so the bind targets
        // exactly that app's service.
        Intent intent = new Intent().setComponent(new ComponentName(sBindingPackageName, bindingClassname));
        // A SecurityException is only logged. isBind stays false, and the check below turns that
        // into SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE.
        try {
            isBind = sContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException ex) {
            AppLogger.errorWithTagAndThrowable("LanriLorSDK","This application does not have permission to bind to AnchorSDK Service.", ex);
        }
        // Without a successful bindService call no callback will arrive, so the service is
        // reported unavailable instead of waiting.
        if (!isBind) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        } else {
            // await gives up after 30000 ms (30 s) and signals the timeout by returning false
            // rather than throwing. connect can therefore return normally with sService still
            // null, and init then gets SDK_BINDING_SERVICE_ERROR from getInstance. An interruption
            // is mapped to SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE.
            try {
                // Wait for onServiceConnected, at most 30 seconds
                sLatch.await(30000, TimeUnit.MILLISECONDS);
                sLatch = null;
            } catch (InterruptedException e) {
                throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
            }
        }
    }

    /**
     * Unbinds and clears the context, service and instance so the next init starts over. It
     * returns true on every path. sVersion and sBindingPackageName keep their old values until the
     * next onServiceConnected. The unbind is attempted only when both context and service are set,
     * and any exception from it is logged and swallowed.
     */
    public static synchronized boolean deinit() throws LanriLorSDKException {

        if (sContext != null && sService != null) {
            try {
                sContext.unbindService(mConnection);

            } catch (Exception ex) {
                Log.e("SDKManager", "", ex);
            }
        }
        // The fields are cleared even when unbinding failed, so any later connect throws for the
        // missing context until init runs again.
        sContext = null;
        sService = null;
        sInstance = null;
        return true;
    }


    /**
     * Asks the anchor app to end the SSO session and show its passcode screen by starting its
     * login activity with dialog type 12 and validateCredentialsOnly set to false. The installed
     * check uses the package found from sContext, while the intent is addressed to the package
     * found from the caller's context. AUTH_IN_PROGRESS is returned only when
     * startActivityResolver starts the activity. A missing anchor, an unresolved activity or any
     * exception all end in BROKER_APP_NOT_AVAILABLE.
     */
    public static SsoSessionReturnCode endSSOSessionAndPromptPasscod(Context context) {
        try {
            if (isPackageInstalled(getBindingPackageName(sContext), context.getPackageManager())) {
                Intent intent = new Intent(DISPLAY_SSO_LOGIN_ACTIVITY);
                intent.putExtra(DIALOG_TYPE, DIALOG_ENDSSO_LOGIN_PASSCODE);
                intent.putExtra(FROM_SDK, true);
                intent.putExtra(FROM_PACKAGE, context.getPackageName());
                intent.putExtra(VALIDATE_CREDENTIALS, false);
                // Authentication type 0 is sent for this dialog, whereas validateSSOAuthentication
                // forwards the caller's authType.
                intent.putExtra(REQUIRED_AUTHENTICATION_TYPE,0);
                intent.setPackage(getBindingPackageName(context));

                if (startActivityResolver(context, intent)) {
                    return SsoSessionReturnCode.AUTH_IN_PROGRESS;
                }
            } else {
                Log.i("LanriLorSDK", "Anchor app not found. Returning BROKER_APP_NOT_AVAILABLE!!!");
            }
        } catch (Exception e) {
            Log.i("LanriLorSDK", "Caught exception when trying to launch SSOLoginActivity. Returning BROKER_APP_NOT_AVAILABLE!!!", e);
        }

        Log.i("LanriLorSDK", "Reached the end of endSSOSessionAndPromptPasscod. Returning BROKER_APP_NOT_AVAILABLE!!!");
        return SsoSessionReturnCode.BROKER_APP_NOT_AVAILABLE;
    }

    /**
     * Returns the raw bound service for other SDK classes. It does not call connect, so with no
     * context or no service it throws SDK_BINDING_SERVICE_ERROR. On first use it also creates
     * sInstance, which registers the operational data observer as a side effect.
     */
    protected static synchronized LanriLorSdkService getLanriLorSDKServiceInstance() throws LanriLorSDKException {

        if (sContext == null || sService == null) {
            throw new LanriLorSDKException(SDKStatusCode.SDK_BINDING_SERVICE_ERROR);
        }
        if (sInstance == null) {
            sInstance = new SDKManager();
        }

        return sService;
    }

    /**
     * Finds the class name of the service in bindingPackageName that handles the
     * com.lanrilor.sdk.ILanriLorSDKService action. The first listed service whose package equals
     * bindingPackageName, ignoring case, wins. null means the package exposes no such service. It
     * reads sContext, which connect has already checked.
     */
    private static String getBindingClassnameForPackage(String bindingPackageName){

        Intent intent = new Intent("com.lanrilor.sdk.ILanriLorSDKService");
        PackageManager packageManager = sContext.getPackageManager();
        List<ResolveInfo> resolveInfo = packageManager.queryIntentServices(intent, PackageManager.GET_META_DATA);
        // Only services that answer the action are listed, so a package without one can never
        // match.
        if (resolveInfo !=null && resolveInfo.size() >= 1) {
            for (ResolveInfo app : resolveInfo) {
                Log.v("LanriLorSDK", "Found Anchor package : " + app.serviceInfo.packageName);
                if (bindingPackageName.equalsIgnoreCase(app.serviceInfo.packageName))
                {
                    Log.d("LanriLorSDK", "Anchor package matches the bindingPackageName.");
                    return app.serviceInfo.name;
                }
            }
            return null;
        } else {
            Log.e("LanriLorSDK", "resolveInfo is null or empty! No Anchor package found!!");
            return null;
        }
    }

    /**
     * Chooses the anchor package to bind to, or returns null when none qualifies. The package
     * saved by an earlier successful bind is tried first, and it is kept only if it is installed
     * and its first signing certificate matches ANCHOR_APP_SIGNATURES. Otherwise
     * AnchorAppInfo.packageNames is scanned in order and the first installed package that matches
     * is returned, so the list order sets the priority.
     */
    public static String getBindingPackageName(Context context){
        String enrolledPackage = getCurrentEnrolledAnchorAppPackage(context);
        if(!TextUtils.isEmpty(enrolledPackage)){
            try {
                // GET_SIGNATURES fills PackageInfo.signatures, which hasMatchingKey needs. A saved
                // package that is installed but fails the match is not an error; it simply falls
                // through to the list scan.
                PackageInfo packageInfoNew = context.getPackageManager().getPackageInfo(enrolledPackage, PackageManager.GET_SIGNATURES);
                Signature cert = packageInfoNew.signatures[0];
                Log.d("LanriLorSDK", "Enrolled anchor app is present, using same package: "+enrolledPackage + " for service binding" );
                if(AppSignatureUtils.hasMatchingKey(cert.toByteArray(), ANCHOR_APP_SIGNATURES))
                    return enrolledPackage;
            } catch (PackageManager.NameNotFoundException e) {
                Log.d("LanriLorSDK", "Previous enrolled anchor package is not present, trying with anchor app packages list");
            }
        }

        // Fall back to the known anchor apps, accepting the first one signed with a known certificate
        String appToSearch = null;
        // Only signatures[0] of each candidate is compared, the same as for the saved package.
        for (int i = 0; i < AnchorAppInfo.packageNames.length; i++) {
            appToSearch = AnchorAppInfo.packageNames[i];
                try {
                    PackageInfo packageInfo =
                            context.getPackageManager().getPackageInfo(appToSearch,
                                    PackageManager.GET_SIGNATURES);
                    Signature cert = packageInfo.signatures[0];
                    // The first package in list order with a matching certificate is used, even if
                    // later entries would also match.
                    if(AppSignatureUtils.hasMatchingKey(cert.toByteArray(), ANCHOR_APP_SIGNATURES)) {
                        Log.i("LanriLorSDK", AnchorAppInfo.displayNames[i] + " is installed. Returning " + AnchorAppInfo.displayNames[i] + " as the Binding Package");
                        return appToSearch;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // displayNames is indexed in step with packageNames, so entry i+1 names the
                    // next candidate. With two entries: if entry 0 is missing the log names
                    // displayNames[1], and if entry 1 is missing the suffix is empty.
                    String nextApp = i != AnchorAppInfo.packageNames.length - 1 ? " Searching for " + AnchorAppInfo.displayNames[i + 1] + " now" : "";
                    Log.d("LanriLorSDK", AnchorAppInfo.displayNames[i] + " is not installed on device." + nextApp);
                }

        }

        Log.d("LanriLorSDK", "Agent and Workspace, neither is installed. Returning null as the binding Package");
        return null;
    }

    /**
     * Returns the anchor package saved by onServiceConnected after a successful getBuildType
     * check. It returns an empty string when nothing has been saved or the value was blanked.
     */
    public static String getCurrentEnrolledAnchorAppPackage(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String sEnrolledAnchorAppPackage = preferences.getString("awSdkEnrolledAnchorAppPkgName", "");
        return sEnrolledAnchorAppPackage;
    }

    /**
     * Returns the singleton, creating it on first use. Unlike connect it never binds: sContext and
     * sService must both be set already, otherwise it throws SDK_BINDING_SERVICE_ERROR. This is
     * how init reports a bind that timed out.
     */
    private static synchronized SDKManager getInstance() throws LanriLorSDKException {

        if (sContext == null || sService == null) {
            throw new LanriLorSDKException(SDKStatusCode.SDK_BINDING_SERVICE_ERROR);
        }
        if (sInstance == null) {
            sInstance = new SDKManager();
        }
        return sInstance;
    }


    /**
     * Starts the anchor's login activity for a result with LOGIN_PASSCODE_REQUEST (12), after
     * checking with MATCH_DEFAULT_ONLY that some activity accepts the intent. The caller's
     * onActivityResult receives the outcome; this method can only return AUTH_IN_PROGRESS or FAIL.
     */
    private static SsoSessionReturnCode getSsoSessionReturnCode(Activity activity, Intent intent) {
        try {
            if (activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                activity.startActivityForResult(intent, LOGIN_PASSCODE_REQUEST);
                Log.i("LanriLorSDK", "Starting SSOLoginActivity. Returning AUTH_IN_PROGRESS!!!");
                return SsoSessionReturnCode.AUTH_IN_PROGRESS;
            } else {
                Log.i("LanriLorSDK", "SSOLoginActivity not found. Please check the Anchor App version!!!");
                return SsoSessionReturnCode.FAIL;
            }
        } catch (Exception e) {
            Log.i("LanriLorSDK", "Failed to start SSOLoginActivity. Please check the Anchor App version!!!", e);
            return SsoSessionReturnCode.FAIL;
        }
    }

    /**
     * Entry point for the bound mode. It stores the context, binds through connect, then fetches
     * the singleton, which throws if the bind did not complete. The log provider is set before
     * initLogging because initLogging reads it through LogInfoProviderHolder. Repeated calls keep
     * an existing binding, since connect returns early while sService is set, but they do replace
     * sContext.
     */
    public static synchronized SDKManager init(Context context) throws LanriLorSDKException {
        sContext = context;
        connect();
        sInstance = getInstance();

        LogInfoProviderHolder.INSTANCE.setProvider(LegacyLogInfoProvider.INSTANCE);
        initLogging(context);
        return sInstance;
    }

    /**
     * Sets the SDK log level from the logging profile: the profile's mode code when it is enabled,
     * otherwise level 4. It then registers for updates to the "LoggingSettingsV2" group through
     * registerProfileListener. A LanriLorSDKException here is logged and does not fail init. If
     * the exception comes before setLogLevel, the logger keeps the level initializeLogger gave it.
     */
    private static void initLogging(Context context) {

        SDKLogManager logger = SDKLogManager.INSTANCE;
        logger.initializeLogger(context);
        try {
            // sInstance is passed to the provider because init assigned it just before calling
            // initLogging.
            ProfileState si = LogInfoProviderHolder.INSTANCE.getProvider().getLoggingProfile(context, sInstance);
            if (si.isEnabled()) {
                logger.setLogLevel(si.getModeCode());
            } else {
                logger.setLogLevel(4);
            }
            sInstance.registerProfileListener("LoggingSettingsV2");
        } catch (LanriLorSDKException e) {
            Log.e("LanriLorSDK", "LanriLorSDKException during initialising logging PG");
        }
    }

    /**
     * The launch event is enabled only for apps that use the client SDK alone. When
     * OperationalDataUtil reports that the framework is integrated, nothing is registered and this
     * instance never sends launch events itself.
     */
    private void initOperationalDataReporting(){
        OperationalDataUtil opDataReporter = OperationalDataUtil.INSTANCE;
        boolean isFrameworkIntegrated = opDataReporter.isFrameworkIntegrated();
        if(isFrameworkIntegrated) {
            AppLogger.debugWithTag(TAG, "Framework integrated application. Disabling operational data reporting to Anchor app.");
            return;
        }
        AppLogger.debugWithTag(TAG, "Client SDK only integration. Enabling operational data reporting to Anchor app.");
        attachLaunchEventCallback(this);
}

    /**
     * Compares packageName, ignoring case, with the anchor package saved by the last successful
     * bind. With nothing saved the stored value is an empty string, so only an empty packageName
     * would match. packageName must not be null, because equalsIgnoreCase is called on it.
     */
    public static boolean isEnrolledAnchorAppPackage(Context context, String packageName)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String sEnrolledAnchorAppPackage = preferences.getString("awSdkEnrolledAnchorAppPkgName", "");
        return packageName.equalsIgnoreCase(sEnrolledAnchorAppPackage);
    }

    /**
     * A package counts as installed when getPackageInfo finds it with no extra flags;
     * NameNotFoundException is the only negative answer.
     */
    private static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns true from the moment onServiceConnected or the two-argument init sets sService until
     * onServiceDisconnected or deinit clears it. It neither binds nor checks sVersion.
     */
    public static boolean isServiceConnected(){
        return (sService != null);
    }

    /**
     * Drops the current binding and state, then binds again with the given context. Both calls
     * take the class lock this method already holds, so no other static synchronized method can
     * run between them.
     */
    public static synchronized SDKManager refreshBinding(Context context) throws LanriLorSDKException {
        deinit();
        return init(context);
    }

    /**
     * Starts intent if an activity resolves it. An Activity caller starts it for a result with
     * VALIDATE_AUTHENTICATION_REQUEST (13); other contexts use startActivity and get no result. It
     * returns true once a start call returns, and false when nothing resolves or any exception is
     * thrown. Callers turn false into BROKER_APP_NOT_AVAILABLE.
     */
    private static boolean startActivityResolver(Context context, Intent intent) {
        try {
            if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, VALIDATE_AUTHENTICATION_REQUEST);
                } else if (context instanceof Context) {
                    context.startActivity(intent);
                }
                Log.i("LanriLorSDK", "Starting SSOLoginActivity. Returning AUTH_IN_PROGRESS!!!");
                return true;
            }
        } catch (Exception ex) {
            Log.e("SDKManager", "", ex);
        }
        return false;
    }

    /**
     * Central step from status code to exception. Callers pass both remote failures and codes
     * mapped from service replies. When it returns without throwing, they continue to their own
     * default result, for example false in the boolean methods or the initial value of a getter.
     */
    protected static void throwAptLanriLorSDKException(final SDKStatusCode statusCode) throws LanriLorSDKException {
        if (statusCode.getCode() <= 0) {
            Log.e("LanriLorSDK", statusCode.getMessage());
            throw new LanriLorSDKException(statusCode);
        }
    }

    /**
     * Starts the anchor's login activity in credential-check mode: dialog type 20,
     * validateCredentialsOnly set to true, and the caller's authType. The GET_ACTIVITIES lookup
     * serves as the installed check. A missing package throws NameNotFoundException, which the
     * catch turns into BROKER_APP_NOT_AVAILABLE. As in endSSOSessionAndPromptPasscod, the check
     * uses sContext's binding package and the intent uses the caller's.
     */
    public static SsoSessionReturnCode validateSSOAuthentication(Context context, int authType) {
        try {
            if (context.getPackageManager().getPackageInfo(getBindingPackageName(sContext), PackageManager.GET_ACTIVITIES) != null) {
                Intent intent = new Intent(DISPLAY_SSO_LOGIN_ACTIVITY);
                intent.putExtra(DIALOG_TYPE, DIALOG_SDK_AUTHENTICATION);
                intent.putExtra(FROM_SDK, true);
                intent.putExtra(FROM_PACKAGE, context.getPackageName());
                intent.putExtra(VALIDATE_CREDENTIALS, true);
                intent.putExtra(REQUIRED_AUTHENTICATION_TYPE, authType);
                intent.setPackage(getBindingPackageName(context));

                if (startActivityResolver(context, intent)) {
                    return SsoSessionReturnCode.AUTH_IN_PROGRESS;
                }

            } else {
                Log.i("LanriLorSDK", "Anchor app not found. Returning BROKER_APP_NOT_AVAILABLE!!!");
            }
        } catch (Exception e) {
            Log.i("LanriLorSDK", "Caught exception when trying to launch SSOLoginActivity. Returning BROKER_APP_NOT_AVAILABLE!!!", e);
        }

        Log.i("LanriLorSDK", "Reached the end of validateSSOAuthentication. Returning BROKER_APP_NOT_AVAILABLE!!!");
        return SsoSessionReturnCode.BROKER_APP_NOT_AVAILABLE;
    }

    /**
     * Decides whether the caller may continue without a login prompt. If SSO is disabled or the
     * session is valid, it returns at once. Otherwise it starts the anchor's login activity for a
     * result and returns AUTH_IN_PROGRESS, or FAIL or BROKER_APP_NOT_AVAILABLE when that cannot be
     * done.
     */
    public static SsoSessionReturnCode validateSSOSession(Activity activity) {

        try {
            connect();
            // connect binds but does not create sInstance, so a caller that skipped init gets FAIL
            // here.
            if (SDKManager.sInstance == null) {
                Log.i("LanriLorSDK", "Instance is NULL. Returning FAIL!");
                return SsoSessionReturnCode.FAIL;
            }
            // isSSOEnabled and isSSOSessionValid each call connect again, which returns at once
            // while bound.
            if (!SDKManager.sInstance.isSSOEnabled()) {
                Log.i("LanriLorSDK", "SSO Mode is Disabled. Returning SSO_MODE_DISABLED!!!");
                return SsoSessionReturnCode.SSO_MODE_DISABLED;
            } else if (SDKManager.sInstance.isSSOSessionValid()) {
                Log.i("LanriLorSDK", "Session is valid. Returning SUCCESS!!!");
                return SsoSessionReturnCode.SUCCESS;
            } else {
                Log.i("LanriLorSDK", "Session is invalid. Showing the App Authentication!!!");
            }

        } catch (LanriLorSDKException e) {
            int errorCode = e.getStatusCode().getCode();
            Log.e("LanriLorSDK", "Caught Exception in validateSSOSession(). Error code : " + errorCode + ". Message is " + e.getMessage(), e);

            if (errorCode == SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE.getCode()) {
                return SsoSessionReturnCode.BROKER_APP_NOT_AVAILABLE;
            } else if (errorCode == SDKStatusCode.SDK_RES_DEVICE_NOT_ENROLLED.getCode()) {
                return SsoSessionReturnCode.BROKER_APP_NOT_ENROLLED;
            } else if (errorCode == SDKStatusCode.SDK_RES_DEVICE_INIT_WITHOUT_CONTEXT.getCode()) {
                return SsoSessionReturnCode.FAIL;
            }
        }

        // The prompt intent carries only dialog type 20, the SDK flag and the caller's package.
        // Unlike validateSSOAuthentication, it sets no validateCredentialsOnly or
        // authenticationType extra.
        try {
            if (isPackageInstalled(getBindingPackageName(sContext), activity.getPackageManager())) {

                Intent intent = new Intent(DISPLAY_SSO_LOGIN_ACTIVITY);
                intent.putExtra(DIALOG_TYPE, DIALOG_SDK_AUTHENTICATION);
                intent.putExtra(FROM_SDK, true);
                intent.putExtra(FROM_PACKAGE, activity.getPackageName());
                intent.setPackage(getBindingPackageName(activity));

                return getSsoSessionReturnCode(activity, intent);
            } else {
                Log.i("LanriLorSDK", "Anchor app not found. Returning BROKER_APP_NOT_AVAILABLE!!!");
                return SsoSessionReturnCode.BROKER_APP_NOT_AVAILABLE;
            }
        } catch (Exception e) {
            Log.i("LanriLorSDK", "Caught exception when trying to launch SSOLoginActivity. Returning BROKER_APP_NOT_AVAILABLE!!!", e);
            return SsoSessionReturnCode.BROKER_APP_NOT_AVAILABLE;
        }
    }

    /**
     * Sends userId and the EULA choice through getPreference and parses the JSON reply into a
     * SharedDeviceHolder. Services below version 2 get SDK_VERSION_NOT_SUPPORT. A Gson parse error
     * is caught together with the remote errors and reported as
     * SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE. A null reply, or one that parses to null such as the
     * JSON text "null", gives SDK_SERVICE_EMPTY_RESPONSE.
     */
    public SharedDeviceHolder acceptCheckoutEULA(String userId, boolean isAcceptedEULA) throws LanriLorSDKException {
        SharedDeviceHolder sharedDeviceHolder = null;
        String jsonUserStatus = null;

        connect();
        if (sVersion < 2) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_VERSION_NOT_SUPPORT);
        }
        try {
            jsonUserStatus = sService.getPreference(userId, isAcceptedEULA);

            // Gson runs only on a non-null reply; the null case is handled by the check after the
            // try.
            if (jsonUserStatus != null) {
                sharedDeviceHolder = new Gson().fromJson(jsonUserStatus, SharedDeviceHolder.class);
            }

        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (sharedDeviceHolder == null || jsonUserStatus == null) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_SERVICE_EMPTY_RESPONSE);
        }
        return sharedDeviceHolder;
    }

    /**
     * Passes both strings to setConfigValue and maps its status: SDK_RES_SUCCESS gives true and
     * SDK_RES_FAIL gives false. A code below SDK_RES_FAIL is converted with SDKStatusCode.fromCode
     * and thrown when it is non-positive. Any other code, or a status that does not throw, ends in
     * false. The boolean methods further down follow this mapping with their own remote call.
     */
    public boolean authenticateUser(String userMessage, String credData) throws LanriLorSDKException {
        int code = SDKStatusCode.SDK_RES_FAIL.getCode();
        connect();

        try {
            code = sService.setConfigValue(userMessage, credData);
            if (code == SDKStatusCode.SDK_RES_SUCCESS.getCode()) {
                return true;
            } else if (code == SDKStatusCode.SDK_RES_FAIL.getCode()) {
                return false;
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        // Reached when the service replied with neither success nor fail, or when the remote call
        // failed with a status that did not throw. In the failure case code still holds its
        // SDK_RES_FAIL start value, so this check does nothing.
        if (code < SDKStatusCode.SDK_RES_FAIL.getCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.fromCode(code));
        }

        return false;
    }

    /**
     * Enrolls through setCredentials with user name, password, server URL and group id, using the
     * success, fail and lower-code mapping described at authenticateUser.
     */
    public boolean autoEnroll(String userName, String passWord, String serverUrl, String groupId) throws LanriLorSDKException {

        int code = SDKStatusCode.SDK_RES_FAIL.getCode();
        connect();
        try {

            code = sService.setCredentials(userName, passWord, serverUrl, groupId);
            if (code == SDKStatusCode.SDK_RES_SUCCESS.getCode()) {
                return true;
            } else if (code == SDKStatusCode.SDK_RES_FAIL.getCode()) {
                return false;
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (code < SDKStatusCode.SDK_RES_FAIL.getCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.fromCode(code));
        }

        return false;


    }

    /**
     * Returns the mapped status of getRegistrationState; no arguments are sent.
     */
    public boolean autoUnenroll() throws LanriLorSDKException {

        int code = SDKStatusCode.SDK_RES_FAIL.getCode();
        connect();
        try {

            code = sService.getRegistrationState();
            if (code == SDKStatusCode.SDK_RES_SUCCESS.getCode()) {
                return true;
            } else if (code == SDKStatusCode.SDK_RES_FAIL.getCode()) {
                return false;
            }

        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);

        }
        if (code < SDKStatusCode.SDK_RES_FAIL.getCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.fromCode(code));
        }

        return false;
    }

    /**
     * Forwards bundle to sendCommand, and the answer arrives later through resultReceiver rather
     * than as a return value. It needs service version 11. Only RemoteException is converted to
     * SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE; other runtime exceptions reach the caller unchanged.
     */
    public void checkAuthHealthStatus(Bundle bundle, ResultReceiver resultReceiver) throws LanriLorSDKException {

        connect();
        if (sVersion < 11) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_METHOD_NOT_AVAILABLE_WITH_ANCHOR_APP);
        }

        try {
            sService.sendCommand(bundle, resultReceiver);
        } catch (RemoteException e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }

    }

    /**
     * Returns the anchor's raw status. -100 stays only if the remote call failed and neither
     * status made throwAptLanriLorSDKException throw.
     */
    public int checkInDevice() throws LanriLorSDKException {
        // Version gate: a service below version 2 is answered with SDK_VERSION_NOT_SUPPORT before
        // any remote call.
        connect();
        if (sVersion < 2) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_VERSION_NOT_SUPPORT);
        }

        int status = -100;
        try {

            status = sService.getDeviceMode();

        } catch (Exception e) {
            // The second status is reached only if the first one did not throw, which gives the
            // failure path a second way to end in an exception.
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
            throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION);
        }

        return status;
    }

    /**
     * Checks the device out for userId with password and domain through getCertificateData and
     * parses the JSON reply into a SharedDeviceHolder. It needs version 2, and empty or unparsable
     * replies are handled as in acceptCheckoutEULA.
     */
    public SharedDeviceHolder checkOutDevice(String userId, String password, String domain) throws LanriLorSDKException {

        SharedDeviceHolder sharedDeviceHolder = null;
        String jsonUserStatus = null;

        connect();
        if (sVersion < 2) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_VERSION_NOT_SUPPORT);
        }
        try {
            jsonUserStatus = sService.getCertificateData(userId, password, domain);

            if (jsonUserStatus != null) {
                sharedDeviceHolder = new Gson().fromJson(jsonUserStatus, SharedDeviceHolder.class);
            }

        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);

        }
        if (sharedDeviceHolder == null || jsonUserStatus == null) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_SERVICE_EMPTY_RESPONSE);

        }
        return sharedDeviceHolder;
    }

    /**
     * Maps the getSyncInterval status to a boolean in the same way as authenticateUser.
     */
    public boolean createSSOSession() throws LanriLorSDKException {
        int code = SDKStatusCode.SDK_RES_FAIL.getCode();
        connect();
        try {

            code = sService.getSyncInterval();
            if (code == SDKStatusCode.SDK_RES_SUCCESS.getCode()) {
                return true;
            } else if (code == SDKStatusCode.SDK_RES_FAIL.getCode()) {
                return false;
            }

        } catch (Exception e) {

            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (code < SDKStatusCode.SDK_RES_FAIL.getCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.fromCode(code));
        }

        return false;
    }

    /**
     * Returns the version captured at bind time rather than asking the service again, so it
     * reflects the last onServiceConnected or setVersionForTesting. After a disconnect it is 0,
     * which meets the SDK_VERSION_ERROR check whenever SDK_RES_FAIL's code is 0 or higher.
     */
    public int getAPIVersion() throws LanriLorSDKException {
        connect();
        if (sVersion <= SDKStatusCode.SDK_RES_FAIL.getCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_VERSION_ERROR);
        }

        return sVersion;
    }

    /**
     * Returns getAppList's list as received. It is null when the service sends none or the call
     * failed with a status that did not throw.
     */
    public List<String> getAllProfileGroups() throws LanriLorSDKException {
        List<String> profileGroupList = null;
        connect();
        try {

            profileGroupList = sService.getAppList();

        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }

        return profileGroupList;
    }

    /**
     * Turns the environment name from the service into an AnchorAppEnrollmentState with
     * Enum.valueOf, which matches names exactly, case included. A name with no matching constant
     * throws IllegalArgumentException and gives UNKNOWN. A null name makes valueOf throw
     * NullPointerException, which the general catch reports as
     * SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE. The IllegalArgumentException catch has to stay before
     * the Exception catch. Needs service version 11.
     */
    public AnchorAppEnrollmentState getAnchorAppEnrollmentStatus() throws LanriLorSDKException {
        connect();
        if (sVersion < 11) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_METHOD_NOT_AVAILABLE_WITH_ANCHOR_APP);
        }

        try {

            String environment = sService.getEnvironmentName();
            return AnchorAppEnrollmentState.valueOf(environment);
        } catch (IllegalArgumentException ilExp) {
            return AnchorAppEnrollmentState.UNKNOWN;

        } catch (Exception e) {

            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        return AnchorAppEnrollmentState.UNKNOWN;
    }

    /**
     * Returns the raw getEnrollmentStatus code. Services below version 6 are not asked and give
     * -1, which is also the value left when the call fails with a status that does not throw.
     */
    public int getAnchorAppState() throws LanriLorSDKException {
        connect();
        if (sVersion < 6) {
            return -1;
        }
        int code = -1;
        try {

            code = sService.getEnrollmentStatus();

        } catch (Exception e) {

            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);

        }

        return code;
    }

    /**
     * Parses getAuthToken's JSON into ProfileCounters. A null reply, or one that parses to null,
     * gives SDK_SERVICE_EMPTY_RESPONSE.
     */
    public ProfileCounters getAnchorAppStatus() throws LanriLorSDKException {

        ProfileCounters profileCounters = null;
        String jsonUserStatus = null;
        connect();
        try {

            jsonUserStatus = sService.getAuthToken();

            if (jsonUserStatus != null) {
                profileCounters = new Gson().fromJson(jsonUserStatus, ProfileCounters.class);
            }

        } catch (Exception e) {

            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);

        }

        if (profileCounters == null || jsonUserStatus == null) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_SERVICE_EMPTY_RESPONSE);
        }

        return profileCounters;
    }

    /**
     * Returns the raw JSON string for pkgId from getConfigValue, which may be null.
     */
    public String getAppConfigJSONbyPkgId(String pkgId) throws LanriLorSDKException {
        String pgJson = null;
        connect();
        try {

            pgJson = sService.getConfigValue(pkgId);

        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }

        return pgJson;
    }

    /**
     * Builds a name-to-value map from the service's JSON. The reply must be an object whose
     * "configuration" array holds objects with string "name" and "value" fields. Malformed text is
     * reported as SDK_FETCH_APP_CONFIG_FAILED. Duplicate names keep the later value:
     * [{"name":"a","value":"1"},{"name":"a","value":"2"}] yields {a=2}. An empty reply or empty
     * array returns the unmodifiable Collections.emptyMap(); a filled result is a modifiable
     * HashMap.
     */
    public Map<String, String> getApplicationConfigSetting() throws LanriLorSDKException {

        connect();

        try {
            String jsonConfig = sService.getDeviceId();

            if (TextUtils.isEmpty(jsonConfig))
                return Collections.emptyMap();

            JSONObject jsonObject = new JSONObject(jsonConfig);
            // getJSONArray throws JSONException when the key is missing or is not an array, and
            // that lands in the catch below.
            JSONArray jsonArray = jsonObject.getJSONArray("configuration");

            if (jsonArray.length() > 0) {
                Map<String, String> map = new HashMap<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    map.put(jsonArray.getJSONObject(i).getString("name"), jsonArray.getJSONObject(i).getString("value"));
                }
                return map;
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_FETCH_APP_CONFIG_FAILED);
        }

        return Collections.emptyMap();
    }

    /**
     * Returns the Bundle from getSdkOptions. Bundle.EMPTY is returned only when the remote call
     * fails with a status that does not throw; a null reply from the service is passed through as
     * null.
     */
    public Bundle getApplicationConfiguration() throws LanriLorSDKException {
        Bundle bundle = Bundle.EMPTY;

        connect();
        try {
            bundle = sService.getSdkOptions();
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }

        return bundle;
    }

    /**
     * Parses getUserId's JSON into a ProfileConfig. A null or "null" reply gives
     * SDK_SERVICE_EMPTY_RESPONSE.
     */
    public ProfileConfig getApplicationProfile() throws LanriLorSDKException {

        ProfileConfig profileConfig = null;
        String jsonapplicationProf = null;
        connect();
        try {

            jsonapplicationProf = sService.getUserId();

            if (jsonapplicationProf != null) {
                Gson g = new Gson();
                profileConfig = g.fromJson(jsonapplicationProf, ProfileConfig.class);
            }
        } catch (Exception e) {

            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }

        if (profileConfig == null || jsonapplicationProf == null) {

            throwAptLanriLorSDKException(SDKStatusCode.SDK_SERVICE_EMPTY_RESPONSE);
        }

        return profileConfig;
    }

    /**
     * Loads a PKCS12 KeyStore from the certificate definition named by certTokenName. The
     * definition's bytes are the keystore contents, and its name, as characters, is the keystore
     * password. The KeyStore object is created before the remote call, so if a later step fails
     * with a status that does not throw, the caller gets an instance that was never loaded.
     */
    public KeyStore getAuthCertificate(String certTokenName) throws LanriLorSDKException {

        KeyStore keyStore = null;
        connect();
        try {

            keyStore = KeyStore.getInstance("PKCS12");
            CertificateDefinition currDef = sService.getCertificateDefinition(certTokenName);
            // A null definition from the service makes these calls throw inside the try, so it is
            // reported as SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE.
            byte[] certByteCode = currDef.getCertificateBytes();
            ByteArrayInputStream byteArrInputStream = new ByteArrayInputStream(certByteCode);
            char[] password = currDef.getName().toCharArray();
            keyStore.load(byteArrInputStream, password);

        } catch (Exception e) {

            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }

        return keyStore;

    }

    /**
     * Returns getPolicyVersion's value when it is SDK_RES_FAIL's code or higher. Lower values are
     * treated as status codes and converted with fromCode.
     */
    public int getAuthenticationType() throws LanriLorSDKException {
        connect();
        int authType = SDKStatusCode.SDK_RES_FAIL.getCode();

        try {
            authType = sService.getPolicyVersion();
        } catch (Exception e) {

            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (authType < SDKStatusCode.SDK_RES_FAIL.getCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.fromCode(authType));
        }
        return authType;
    }

    /**
     * Needs service version 8. The Bundle from getProfileBundle is converted by
     * ClientAppInfoHelper.convertBundleToAppInfo2, and the result is null if the call fails with a
     * status that does not throw.
     */
    public ClientAppInfo getClientAppInfo(String packageName) throws LanriLorSDKException {

        ClientAppInfo appInfo = null;
        connect();

        if (sVersion < 8) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_METHOD_NOT_AVAILABLE_WITH_ANCHOR_APP);
        }

        try {
            Bundle bundle = sService.getProfileBundle(packageName);
            appInfo = ClientAppInfoHelper.convertBundleToAppInfo2(bundle);
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }

        return appInfo;
    }

    /**
     * Reads getDeviceScore as the console version and treats exactly zero as no answer.
     */
    public float getConsoleVersion() throws LanriLorSDKException {
        float consoleVersion = 0;
        connect();

        try {
            consoleVersion = sService.getDeviceScore();
        } catch (Exception e) {

            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }

        // floatToRawIntBits gives 0 only for +0.0f, so +0.0 counts as empty, while -0.0f (bits
        // 0x80000000) and NaN pass. This check also covers a failed call, where consoleVersion
        // keeps its starting value of 0.
        if (Float.floatToRawIntBits(consoleVersion) == 0) {

            throwAptLanriLorSDKException(SDKStatusCode.SDK_SERVICE_EMPTY_RESPONSE);
        }

        return consoleVersion;
    }

    /**
     * Returns getServerUrl's string; a null reply becomes SDK_SERVICE_EMPTY_RESPONSE.
     */
    public String getCustomSettings() throws LanriLorSDKException {
        String customSettingsReceived = null;
        connect();

        try {
            customSettingsReceived = sService.getServerUrl();
        } catch (Exception e) {

            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (customSettingsReceived == null) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_SERVICE_EMPTY_RESPONSE);
        }

        return customSettingsReceived;
    }

    /**
     * Returns getLastSyncTime's value. A value below SDK_RES_FAIL's code is treated as a status
     * code. The cast to int keeps the low 32 bits, which leaves a small negative value such as -5L
     * as -5.
     */
    public long getDeviceLastCheckinTime() throws LanriLorSDKException {
        long lastCheckInTime = SDKStatusCode.SDK_RES_FAIL.getCode();
        connect();

        try {
            lastCheckInTime = sService.getLastSyncTime();
        } catch (Exception e) {

            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (lastCheckInTime < SDKStatusCode.SDK_RES_FAIL.getCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.fromCode((int) lastCheckInTime));
        }


        return lastCheckInTime;
    }

    /**
     * Needs service version 10. Returns getSerialNumber's value; the empty starting string remains
     * if the call fails with a status that does not throw.
     */
    public String getDeviceSerialId() throws LanriLorSDKException {

        connect();
        String imei = "";
        if (sVersion < 10) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_METHOD_NOT_AVAILABLE_WITH_ANCHOR_APP);
        }

        try {

            imei = sService.getSerialNumber();

        } catch (Exception r) {
            throwAptLanriLorSDKException(r, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        return imei;


    }

    /**
     * Returns getBuildNumber's value; a null reply gives SDK_SERVICE_EMPTY_RESPONSE.
     */
    public String getDeviceUid() throws LanriLorSDKException {

        connect();
        String deviceUid = null;

        try {
            deviceUid = sService.getBuildNumber();
        } catch (Exception r) {
            throwAptLanriLorSDKException(r, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }

        if (deviceUid == null) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_SERVICE_EMPTY_RESPONSE);
        }
        return deviceUid;
    }

    /**
     * Calls getAppSetting with a null key. The service signals an unenrolled device inside the
     * reply itself: a reply equal to SDK_RES_DEVICE_NOT_ENROLLED's message, ignoring case, is
     * turned into that status instead of being returned.
     */
    public String getEnrollmentUsername() throws LanriLorSDKException {
        connect();
        String phoneNumber = null;

        try {
            phoneNumber = sService.getAppSetting(null);
        } catch (Exception e) {

            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }

        if (phoneNumber == null) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_SERVICE_EMPTY_RESPONSE);
        } else if (phoneNumber.equalsIgnoreCase(SDKStatusCode.SDK_RES_DEVICE_NOT_ENROLLED.getMessage())) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_DEVICE_NOT_ENROLLED);
        }

        return phoneNumber;
    }

    /**
     * Returns getGroupId's value, with the same null and not-enrolled message checks as
     * getEnrollmentUsername.
     */
    public String getGroupId() throws LanriLorSDKException {
        connect();
        String groupId = null;

        try {
            groupId = sService.getGroupId();
        } catch (Exception e) {

            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }

        if (groupId == null) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_SERVICE_EMPTY_RESPONSE);
        } else if (groupId.equalsIgnoreCase(SDKStatusCode.SDK_RES_DEVICE_NOT_ENROLLED.getMessage())) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_DEVICE_NOT_ENROLLED);
        }

        return groupId;
    }

    /**
     * Needs service version 9 and returns getConnectionState's value. The result is 2 if the call
     * fails with a status that does not throw.
     */
    public int getHubAuthenticationMode() throws LanriLorSDKException {
        connect();
        int authMode = 2;


        if (sVersion < 9) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_METHOD_NOT_AVAILABLE_WITH_ANCHOR_APP);
        }

        try {
            authMode = sService.getConnectionState();
        } catch (Exception e) {

            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }

        return authMode;
    }

    /**
     * Parses getAccountName's JSON into a ProfileFactory. A null or "null" reply gives
     * SDK_SERVICE_EMPTY_RESPONSE.
     */
    public ProfileFactory getIntegratedAuthenticationProfile() throws LanriLorSDKException {

        ProfileFactory profileBase = null;
        connect();
        String jsonProfileFactory = null;
        try {
            jsonProfileFactory = sService.getAccountName();

            if (jsonProfileFactory != null) {
                profileBase = new Gson().fromJson(jsonProfileFactory, ProfileFactory.class);
            }

        } catch (Exception e) {

            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }

        if (profileBase == null || jsonProfileFactory == null) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_SERVICE_EMPTY_RESPONSE);
        }

        return profileBase;
    }

    /**
     * Parses getOrganizationId's JSON into a ProfileState, the same type whose enabled flag and
     * mode code initLogging uses.
     */
    public ProfileState getLoggingSettings() throws LanriLorSDKException {

        ProfileState loggingSettings = null;
        String jsonLoggingSettings = null;
        connect();
        try {

            jsonLoggingSettings = sService.getOrganizationId();

            if (jsonLoggingSettings != null) {
                loggingSettings = new Gson().fromJson(jsonLoggingSettings, ProfileState.class);
            }
        } catch (Exception e) {

            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (loggingSettings == null || jsonLoggingSettings == null) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_SERVICE_EMPTY_RESPONSE);
        }
        return loggingSettings;
    }

    /**
     * Returns getDeviceUdid's string as received, null included.
     */
    public String getMagCertificateKeys() throws LanriLorSDKException {
        String magKeys = null;
        connect();
        try {
            magKeys = sService.getDeviceUdid();
        } catch (Exception e) {

            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        return magKeys;
    }

    /**
     * Parses getDeviceName's JSON into a ProfileHolder without first checking the reply for null.
     * Gson returns null for null input, so a null or "null" reply reaches the pp == null check and
     * gives SDK_SERVICE_EMPTY_RESPONSE.
     */
    public ProfileHolder getPasscodePolicy() throws LanriLorSDKException {
        connect();
        ProfileHolder pp = null;
        try {
            String jsonPP = sService.getDeviceName();
            pp = new Gson().fromJson(jsonPP, ProfileHolder.class);
        } catch (Exception e) {

            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (pp == null) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_SERVICE_EMPTY_RESPONSE);
        }
        return pp;
    }

    /**
     * Returns the list from getCertificateNames for profileType unchanged; it may be null.
     */
    public List<String> getProfileJSONByType(String profileType) throws LanriLorSDKException {
        connect();
        List<String> profiles = null;
        try {
            profiles = sService.getCertificateNames(profileType);
        } catch (Exception e) {

            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        return profiles;
    }

    /**
     * Returns the JSON from getCertificateAlias for uuid unchanged; it may be null.
     */
    public String getProfileJSONbyUUID(String uuid) throws LanriLorSDKException {
        connect();
        String profiles = null;
        try {
            profiles = sService.getCertificateAlias(uuid);
        } catch (Exception e) {

            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        return profiles;
    }

    /**
     * Parses getAgentVersion's JSON into a ProfileGroupList. A null reply, or one that parses to
     * null, gives SDK_SERVICE_EMPTY_RESPONSE.
     */
    public ProfileGroupList getRestrictionPolicy() throws LanriLorSDKException {
        connect();
        ProfileGroupList pgl = null;
        String jsonPgl = null;

        try {
            jsonPgl = sService.getAgentVersion();

            if (jsonPgl != null) {
                pgl = new Gson().fromJson(jsonPgl, ProfileGroupList.class);
            }
        } catch (Exception e) {

            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (pgl == null || jsonPgl == null) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_SERVICE_EMPTY_RESPONSE);
        }
        return pgl;
    }

    /**
     * Returns the ProfileUpdateManager tied to this instance. It does not call connect itself.
     */
    public ProfileListener getSDKProfile() throws LanriLorSDKException {
        return ProfileUpdateManager.getInstance(this);
    }

    /**
     * Returns getServerName's string, or "" when the remote call throws RemoteException, which is
     * only logged. Other runtime exceptions are not caught, and a null reply is returned as null.
     */
    public String getSDKProfileJSONString() throws LanriLorSDKException {

        connect();
        String sdkProf = "";
        try {
            sdkProf = sService.getServerName();
            Log.i("LanriLorSDK", "SDK Profile: " + sdkProf);
        } catch (RemoteException e) {
            Log.e("LanriLorSDK", "Error fetching SDK profile: ", e);
        }
        return sdkProf;
    }

    /**
     * Returns getSecurityLevel's value directly when it is SDK_RES_FAIL's code or above. The code
     * after the try runs in two cases. If the reply was lower, it is treated as a status code. If
     * the call failed with a status that did not throw, gracePeriod still equals SDK_RES_FAIL's
     * code and is returned.
     */
    public int getSSOGracePeriod() throws LanriLorSDKException {
        connect();
        int gracePeriod = SDKStatusCode.SDK_RES_FAIL.getCode();
        try {
            gracePeriod = sService.getSecurityLevel();

            // The fail code itself passes this test, so a reply equal to SDK_RES_FAIL is returned
            // as a grace period, not reported as a failure.
            if (SDKStatusCode.SDK_RES_FAIL.getCode() <= gracePeriod) {
                return gracePeriod;
            }
        } catch (Exception e) {

            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (gracePeriod < SDKStatusCode.SDK_RES_FAIL.getCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.fromCode(gracePeriod));
        }
        return gracePeriod;
    }

    /**
     * Same flow as getSSOGracePeriod, reading getSyncState instead.
     */
    public int getSSORemainingGracePeriod() throws LanriLorSDKException {
        connect();
        int rgp = SDKStatusCode.SDK_RES_FAIL.getCode();
        try {
            rgp = sService.getSyncState();

            if (SDKStatusCode.SDK_RES_FAIL.getCode() <= rgp) {
                return rgp;
            }
        } catch (Exception e) {

            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);

        }

        if (rgp < SDKStatusCode.SDK_RES_FAIL.getCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.fromCode(rgp));
        }
        return rgp;
    }

    /**
     * Reports SSO_MODE_DISABLED or SUCCESS based on isSSOEnabled and maps exceptions to return
     * codes. getInstance throws SDK_BINDING_SERVICE_ERROR when connect left no service, and that
     * code lands in the FAIL branch.
     */
    public SsoSessionReturnCode getSSOStatus() {

        try {
            connect();
            SDKManager sdkManager = SDKManager.getInstance();
            if (sdkManager != null) {
                if (!sdkManager.isSSOEnabled()) {
                    Log.i("LanriLorSDK", "SSO Mode is Disabled. Returning SSO_MODE_DISABLED");
                    return SsoSessionReturnCode.SSO_MODE_DISABLED;
                } else {
                    Log.i("LanriLorSDK", "SSO Mode is Enabled. Returning SUCCESS");
                    return SsoSessionReturnCode.SUCCESS;
                }
            } else {
                Log.i("LanriLorSDK", "SDK service instance is NULL. Returning FAIL!");
                return SsoSessionReturnCode.FAIL;
            }
        } catch (LanriLorSDKException e) {
            int errorCode = e.getStatusCode().getCode();
            if (errorCode == SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE.getCode()) {
                Log.i("LanriLorSDK", "Broker App is not available. Returning BROKER_APP_NOT_AVAILABLE");
                return SsoSessionReturnCode.BROKER_APP_NOT_AVAILABLE;
            } else if (errorCode == SDKStatusCode.SDK_RES_DEVICE_NOT_ENROLLED.getCode()) {
                Log.i("LanriLorSDK", "Broker App is not enrolled. Returning BROKER_APP_NOT_ENROLLED");
                return SsoSessionReturnCode.BROKER_APP_NOT_ENROLLED;
            } else {
                Log.e("LanriLorSDK", "Caught Exception in getSSOStatus(). Error code : " + errorCode + ". Message is " + e.getMessage(), e);
                return SsoSessionReturnCode.FAIL;
            }
        }
    }

    /**
     * Binds first, then returns the DeviceServiceHelper singleton; no remote call is made here.
     */
    public DeviceServiceHelper getSecureAppInfo() throws LanriLorSDKException {

        connect();
        DeviceServiceHelper deviceService = DeviceServiceHelper.getInstance();

        return deviceService;

    }

    /**
     * Returns getServiceToken's string, handling null and the not-enrolled message as
     * getEnrollmentUsername does.
     */
    public String getServerName() throws LanriLorSDKException {
        connect();
        String server = null;
        try {
            server = sService.getServiceToken();
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (server == null) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_SERVICE_EMPTY_RESPONSE);
        } else if (server.equalsIgnoreCase(SDKStatusCode.SDK_RES_DEVICE_NOT_ENROLLED.getMessage())) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_DEVICE_NOT_ENROLLED);
        }

        return server;
    }

    /**
     * Returns getErrorCount's value as the port, or -1 for zero and negative values: 443 stays
     * 443, while 0 and -7 both become -1. A failed call with a status that does not throw also
     * gives -1.
     */
    public int getServerPort() throws LanriLorSDKException {
        connect();
        int port = -1;
        try {
            port = sService.getErrorCount();
        } catch (Exception e) {

            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }

        return (port > 0) ? port : -1;
    }

    /**
     * Returns getErrorMessage's value for proxy.getValue(). A null proxy throws
     * NullPointerException inside the try and is reported as SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE.
     */
    public String getSessionToken(ProxyType proxy) throws LanriLorSDKException {
        connect();
        String sessionToken = null;
        try {
            sessionToken = sService.getErrorMessage(proxy.getValue());
        } catch (Exception e) {

            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }

        return sessionToken;
    }

    /**
     * Needs service version 2. Parses getEnrollmentUrl's JSON into a SharedDeviceListener, and a
     * null reply or one that parses to null gives SDK_SERVICE_EMPTY_RESPONSE.
     */
    public SharedDeviceListener getSharedDeviceStatus() throws LanriLorSDKException {
        SharedDeviceListener listener = null;
        connect();
        String jSonListener = null;
        if (sVersion < 2) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_VERSION_NOT_SUPPORT);
        }
        try {
            jSonListener = sService.getEnrollmentUrl();

            if (jSonListener != null) {
                listener = new Gson().fromJson(jSonListener, SharedDeviceListener.class);
            }
        } catch (Exception e) {

            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (listener == null || jSonListener == null) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_SERVICE_EMPTY_RESPONSE);
        }

        return listener;
    }

    /**
     * Returns the list from getGroupNames for vpnProfile unchanged; it may be null.
     */
    public List<String> getWhitelistedAppsForVPNProfile(String vpnProfile) throws LanriLorSDKException {
        connect();
        List<String> whitelistedApps = null;
        try {
            whitelistedApps = sService.getGroupNames(vpnProfile);
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }

        return whitelistedApps;
    }

    /**
     * Returns isRegistered from the service, or false if the call fails with a status that does
     * not throw.
     */
    public boolean hasAPIPermission() throws LanriLorSDKException {
        connect();
        boolean isRegistered = false;

        try {
            isRegistered = sService.isRegistered();
        } catch (Exception e) {

            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);

        }

        return isRegistered;

    }

    /**
     * Maps getRestrictionFlags' status to a boolean in the same way as authenticateUser.
     */
    public boolean isAllowedWiFiSSID() throws LanriLorSDKException {

        int result = SDKStatusCode.SDK_RES_FAIL.getCode();
        connect();
        try {
            result = sService.getRestrictionFlags();
            if (result == SDKStatusCode.SDK_RES_SUCCESS.getCode()) {
                return true;
            } else if (result == SDKStatusCode.SDK_RES_FAIL.getCode()) {
                return false;
            }
        } catch (Exception ex) {
            throwAptLanriLorSDKException(ex, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (result < SDKStatusCode.SDK_RES_FAIL.getCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.fromCode(result));
        }
        return false;
    }

    /**
     * Needs service version 11. isValid starts as true, so a failed call whose status does not
     * throw leaves true as the answer.
     */
    public boolean isApplicationSignatureOrSourceValid(String pkgName) throws LanriLorSDKException {
        connect();

        if (sVersion < 11) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_METHOD_NOT_AVAILABLE_WITH_ANCHOR_APP);
        }

        boolean isValid = true;
        try {
            isValid = sService.isCertificateValid(pkgName);
        } catch (Exception e) {

            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        return isValid;
    }

    /**
     * Asks verifyPin about message. Any exception returns false, with no status code attached.
     */
    public boolean isBroadcastTokenValid(String message) throws LanriLorSDKException {
        int flags = -1;
        connect();
        try {
            flags = sService.verifyPin(message);
        } catch (Exception e) {
            Logger2.logError(e.getMessage(), e);
            return false;
        }
        // A null message is accepted when the flags are 0; otherwise only flags equal to 1 mean
        // valid. A null message with flags 0 gives true, the message "x" with flags 0 gives false,
        // and flags 1 gives true in both cases.
        if (message == null && flags == 0) {
            return true;
        }

        return (flags == 1);
    }

    /**
     * Maps getDeviceState's status to a boolean.
     */
    public boolean isCompliant() throws LanriLorSDKException {
        int code = SDKStatusCode.SDK_RES_FAIL.getCode();
        connect();
        try {

            code = sService.getDeviceState();
            if (code == SDKStatusCode.SDK_RES_SUCCESS.getCode()) {
                return true;
            } else if (code == SDKStatusCode.SDK_RES_FAIL.getCode()) {
                return false;
            }

        } catch (Exception e) {

            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (code < SDKStatusCode.SDK_RES_FAIL.getCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.fromCode(code));
        }

        return false;
    }

    /**
     * Maps getPasscodeState's status to a boolean.
     */
    public boolean isCompromised() throws LanriLorSDKException {

        int code = SDKStatusCode.SDK_RES_FAIL.getCode();
        connect();

        try {

            code = sService.getPasscodeState();
            if (code == SDKStatusCode.SDK_RES_SUCCESS.getCode()) {
                return true;
            } else if (code == SDKStatusCode.SDK_RES_FAIL.getCode()) {
                return false;
            }

        } catch (Exception e) {

            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (code < SDKStatusCode.SDK_RES_FAIL.getCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.fromCode(code));
        }
        return false;
    }

    /**
     * Maps getServiceVersion's status to a boolean.
     */
    public boolean isDNDEnabled() throws LanriLorSDKException {
        int code = SDKStatusCode.SDK_RES_FAIL.getCode();
        connect();
        try {

            code = sService.getServiceVersion();
            if (code == SDKStatusCode.SDK_RES_SUCCESS.getCode()) {
                return true;
            } else if (code == SDKStatusCode.SDK_RES_FAIL.getCode()) {
                return false;
            }

        } catch (Exception e) {

            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (code < SDKStatusCode.SDK_RES_FAIL.getCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.fromCode(code));
        }
        return false;
    }

    /**
     * Maps getAuthState's status to a boolean.
     */
    public boolean isDNDStatusSet() throws LanriLorSDKException {
        int code = SDKStatusCode.SDK_RES_FAIL.getCode();
        connect();
        try {

            code = sService.getAuthState();
            if (code == SDKStatusCode.SDK_RES_SUCCESS.getCode()) {
                return true;
            } else if (code == SDKStatusCode.SDK_RES_FAIL.getCode()) {
                return false;
            }

        } catch (Exception e) {

            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (code < SDKStatusCode.SDK_RES_FAIL.getCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.fromCode(code));
        }

        return false;
    }

    /**
     * Maps getBuildType's status to a boolean. The same reply decides in onServiceConnected
     * whether the anchor package is saved.
     */
    public boolean isEnrolled() throws LanriLorSDKException {
        int version = SDKStatusCode.SDK_RES_FAIL.getCode();
        connect();
        try {
            version = sService.getBuildType();
            if (version == SDKStatusCode.SDK_RES_SUCCESS.getCode()) {
                return true;
            } else if (version == SDKStatusCode.SDK_RES_FAIL.getCode()) {
                return false;
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (version < SDKStatusCode.SDK_RES_FAIL.getCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.fromCode(version));
        }

        return false;
    }

    /**
     * Maps getComplianceState's status to a boolean.
     */
    public boolean isEnterprise() throws LanriLorSDKException {
        int code = SDKStatusCode.SDK_RES_FAIL.getCode();
        connect();
        try {

            code = sService.getComplianceState();
            if (code == SDKStatusCode.SDK_RES_SUCCESS.getCode()) {
                return true;
            } else if (code == SDKStatusCode.SDK_RES_FAIL.getCode()) {
                return false;
            }

        } catch (Exception e) {

            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (code < SDKStatusCode.SDK_RES_FAIL.getCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.fromCode(code));
        }

        return false;
    }

    /**
     * Services below version 13 answer false without a remote call; otherwise it returns
     * hasPermission for hubPackageName.
     */
    public boolean isHubConfigurationStepRequired(String hubPackageName) throws LanriLorSDKException {

        connect();
        try {
            if (sVersion < 13) {
                return false;
            }
            return sService.hasPermission(hubPackageName);
        } catch (Exception ex) {
            throwAptLanriLorSDKException(ex, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        return false;
    }

    /**
     * Needs service version 5 and returns the service's isCompliant answer.
     */
    public boolean isPasscodePromptRequired() throws LanriLorSDKException {
        connect();
        if (sVersion < 5) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_METHOD_NOT_AVAILABLE_WITH_ANCHOR_APP);
        }

        try {
            return sService.isCompliant();
        } catch (Exception ex) {
            throwAptLanriLorSDKException(ex, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        return false;
    }

    /**
     * Maps getNetworkState's status to a boolean. validateSSOSession and getSSOStatus use a false
     * result to return SSO_MODE_DISABLED.
     */
    public boolean isSSOEnabled() throws LanriLorSDKException {
        int ssoProvider = SDKStatusCode.SDK_RES_FAIL.getCode();
        connect();

        try {
            ssoProvider = sService.getNetworkState();
            if (ssoProvider == SDKStatusCode.SDK_RES_SUCCESS.getCode()) {
                return true;
            } else if (ssoProvider == SDKStatusCode.SDK_RES_FAIL.getCode()) {
                return false;
            }
        } catch (Exception e) {

            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (ssoProvider < SDKStatusCode.SDK_RES_FAIL.getCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.fromCode(ssoProvider));
        }
        return false;
    }

    /**
     * Maps getDeviceType's status to a boolean. validateSSOSession returns SUCCESS when this is
     * true.
     */
    public boolean isSSOSessionValid() throws LanriLorSDKException {
        int status = SDKStatusCode.SDK_RES_FAIL.getCode();
        connect();
        try {

            status = sService.getDeviceType();
            if (status == SDKStatusCode.SDK_RES_SUCCESS.getCode()) {
                return true;
            } else if (status == SDKStatusCode.SDK_RES_FAIL.getCode()) {
                return false;
            }

        } catch (Exception e) {

            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);

        }

        if (status < SDKStatusCode.SDK_RES_FAIL.getCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.fromCode(status));
        }
        return false;
    }

    /**
     * Sends smUrl and the migration flag through setFeature and returns its boolean.
     */
    public boolean notifyServerMigrationStatus(String smUrl, boolean isMigrated) throws LanriLorSDKException {
        connect();
        boolean result = false;
        try {
            result = sService.setFeature(smUrl, isMigrated);
        } catch (Exception ex) {
            throwAptLanriLorSDKException(ex, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        return result;
    }

    /**
     * Hands the credentials and both intents to dispatchIntent. Services below version 7 get no
     * call and the result is false. Failures are reported as SDK_RES_UNEXPECTED_EXCEPTION rather
     * than the usual service-unavailable status.
     */
    public boolean performDirectAgentEnrollment(String userName, String password, Intent enrollmentIntent, Intent statusIntent) throws LanriLorSDKException {

        boolean result = false;
        connect();
        if (sVersion < 7) {
            return false;
        }

        try {
            result = sService.dispatchIntent(userName, password, enrollmentIntent, statusIntent);
        } catch (Exception ex) {
            throwAptLanriLorSDKException(ex, SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION);
        }

        return result;

    }

    /**
     * Needs service version 9. The result of requestCompliance arrives through resultReceiver.
     */
    public void performSharedDeviceOperation(Bundle bundle, ResultReceiver resultReceiver) throws LanriLorSDKException {
        connect();
        if (sVersion < 9) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_METHOD_NOT_AVAILABLE_WITH_ANCHOR_APP);
        }

        try {
            sService.requestCompliance(bundle, resultReceiver);
        } catch (Exception ex) {
            throwAptLanriLorSDKException(ex, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
    }

    /**
     * Calls resetSdk on the service; no result is returned.
     */
    public void rebootDevice() throws LanriLorSDKException {
        connect();
        try {
            sService.resetSdk();
        } catch (Exception ex) {
            throwAptLanriLorSDKException(ex, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }

    }

    /**
     * Registers interest in profilegroupName through isAppManaged and returns its answer.
     * initLogging uses it for the "LoggingSettingsV2" group.
     */
    public boolean registerProfileListener(String profilegroupName) throws LanriLorSDKException {
        connect();
        boolean isRegister = false;
        try {
            isRegister = sService.isAppManaged(profilegroupName);
        } catch (Exception e) {

            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);

        }
        return isRegister;
    }

    /**
     * Returns isLocked's answer as the registration result.
     */
    public boolean registerSDKProfileUpdateListener() throws LanriLorSDKException {
        connect();
        boolean isRegister = false;
        try {
            isRegister = sService.isLocked();
        } catch (Exception e) {

            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);

        }
        return isRegister;
    }

    /**
     * Returns isFeatureEnabled's answer for profileGroupName as the removal result.
     */
    public boolean removeProfileGroup(String profileGroupName) throws LanriLorSDKException {
        connect();
        boolean result = false;
        try {
            result = sService.isFeatureEnabled(profileGroupName);
        } catch (Exception e) {

            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);

        }
        return result;
    }

    /**
     * Serializes pgAnalytics to JSON with Gson, sends it through installProfile, and maps the
     * status to a boolean.
     */
    public boolean reportAnalytics(ProfileBase pgAnalytics) throws LanriLorSDKException {
        connect();
        int result = SDKStatusCode.SDK_RES_FAIL.getCode();
        try {

            String analyticsJson = (new Gson()).toJson(pgAnalytics);
            result = sService.installProfile(analyticsJson);

            if (result == SDKStatusCode.SDK_RES_SUCCESS.getCode()) {
                return true;
            } else if (result == SDKStatusCode.SDK_RES_FAIL.getCode()) {
                return false;
            }

        } catch (Exception e) {

            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (result < SDKStatusCode.SDK_RES_FAIL.getCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.fromCode(result));
        }

        return false;
    }

    /**
     * Sends applicationProfile and isSuccess through updateSetting and maps the status.
     */
    public boolean reportApplicationProfile(String applicationProfile, boolean isSuccess) throws LanriLorSDKException {
        connect();
        int result = SDKStatusCode.SDK_RES_FAIL.getCode();
        try {

            result = sService.updateSetting(applicationProfile, isSuccess);

            if (result == SDKStatusCode.SDK_RES_SUCCESS.getCode()) {
                return true;
            } else if (result == SDKStatusCode.SDK_RES_FAIL.getCode()) {
                return false;
            }

        } catch (Exception e) {

            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (result < SDKStatusCode.SDK_RES_FAIL.getCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.fromCode(result));
        }

        return false;
    }

    /**
     * Sends one operational data event about this app to the anchor, unless OperationalDataUtil
     * says the reporting interval has not passed. The bundle holds the event name, package name,
     * label, versionName, build number and SDK version. The timestamp is written only after
     * applyConfiguration returns, so a failed send leaves the previous timestamp in place.
     */
    public void reportOperationalDataEvent(String eventName) throws LanriLorSDKException {
        connect();

        OperationalDataUtil opDataReporter = OperationalDataUtil.INSTANCE;
        // When the interval has not passed, nothing is sent and no timestamp is written.
        if(!opDataReporter.isHubReportingDue(sContext)){
            AppLogger.debugWithTag(TAG, "Client SDK operational data interval is not reached. Not reporting event.");
            return;
        }

        try {
            String applicationPackageName = sContext.getPackageName();
            ApplicationInfo applicationInfo = sContext.getPackageManager().getApplicationInfo(applicationPackageName, 0);
            String applicationName = sContext.getPackageManager().getApplicationLabel(applicationInfo).toString();

            PackageInfo packageInfo = sContext.getPackageManager().getPackageInfo(applicationPackageName, 0);
            String applicationBuildNumber;
            // getLongVersionCode exists from API 28 (P) and also carries versionCodeMajor in its
            // upper 32 bits; older releases only have the int versionCode. With versionCode 42 and
            // no major part, both give "42".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                applicationBuildNumber = packageInfo.getLongVersionCode() + "";
            } else {
                applicationBuildNumber = packageInfo.versionCode + "";
            }
            String clientSDKVersion = opDataReporter.getVersion();
            AppLogger.debugWithTag(TAG, "Reporting Client SDK operational data event: " + eventName);

            // Send the event to the Anchor app
            Bundle bundle = new Bundle(6);
            bundle.putString("eventName", eventName);
            bundle.putString("appPackageName", applicationPackageName);
            bundle.putString("appName", applicationName);
            bundle.putString("appVersion", packageInfo.versionName);
            bundle.putString("appBuildNum", applicationBuildNumber);
            bundle.putString("clientSDKVersion", clientSDKVersion);
            // All six values go in one Bundle through applyConfiguration, and no status is checked
            // here.
            sService.applyConfiguration(bundle);
            // apply() saves asynchronously, unlike the commit() calls in onServiceConnected.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(sContext);
            SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
            sharedPreferencesEditor.putLong("opDataHubReportingTimeStamp", System.currentTimeMillis()).apply();
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        return;
    }

    /**
     * Services from version 12 take the reason code through setLogLevel. Older services fall back
     * to requestEnterpriseWipe, which does not use the reason.
     */
    public void requestAnchorWipe(ClearReasonCode reason) throws LanriLorSDKException {

        connect();

        try {
            if (sVersion < 12) {
                requestEnterpriseWipe();
                return;
            }
            sService.setLogLevel(reason.getCode());
        } catch (Exception e) {

            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
    }

    /**
     * Delegates to CertificateRequester, which receives the public key, signature and callback.
     * The status from requestCertificate is mapped in the same way as authenticateUser.
     */
    public boolean requestCertificates(final String publicKey, final String signature, final CertificateCallback callback) throws LanriLorSDKException {

        connect();
        int code = SDKStatusCode.SDK_RES_FAIL.getCode();
        try {
            CertificateRequester cd = new CertificateRequester(publicKey, signature, callback);
            code = cd.requestCertificate();
            if (code == SDKStatusCode.SDK_RES_SUCCESS.getCode()) {
                return true;
            } else if (code == SDKStatusCode.SDK_RES_FAIL.getCode()) {
                return false;
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (code < SDKStatusCode.SDK_RES_FAIL.getCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.fromCode(code));
        }

        return false;

    }

    /**
     * Makes the same request with a null public key and signature.
     */
    public boolean requestCertificates(final CertificateCallback callback) throws LanriLorSDKException {
        return requestCertificates(null, null, callback);
    }

    /**
     * Calls flushLogs on the service.
     */
    public void requestEnterpriseReset() throws LanriLorSDKException {
        connect();
        try {
            sService.flushLogs();
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);

        }
    }

    /**
     * Calls refreshPolicies. requestAnchorWipe also uses this method for services below version
     * 12.
     */
    @Deprecated
    public void requestEnterpriseWipe() throws LanriLorSDKException {
        connect();
        try {
            sService.refreshPolicies();
        } catch (Exception e) {

            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);

        }

    }

    /**
     * Calls startSync on the service.
     */
    public void requestFactoryReset() throws LanriLorSDKException {
        connect();
        try {
            sService.startSync();
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);

        }
    }

    /**
     * Maps getCheckInInterval's status to a boolean.
     */
    public boolean resetPasscode() throws LanriLorSDKException {

        int code = SDKStatusCode.SDK_RES_FAIL.getCode();
        connect();

        try {

            code = sService.getCheckInInterval();
            if (code == SDKStatusCode.SDK_RES_SUCCESS.getCode()) {
                return true;
            } else if (code == SDKStatusCode.SDK_RES_FAIL.getCode()) {
                return false;
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }

        if (code < SDKStatusCode.SDK_RES_FAIL.getCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.fromCode(code));
        }

        return false;

    }

    /**
     * Sends the SdkRuntime identifier, or "" when there is no SdkRuntime instance, through
     * checkPolicy and maps the status. Failures become SDK_RES_UNEXPECTED_EXCEPTION.
     */
    public boolean sendAppDataForDiagnosticLog() throws LanriLorSDKException {

        connect();
        int code = SDKStatusCode.SDK_RES_FAIL.getCode();
        try {
            Log.i("LanriLorSDK", "Fetching the application data for diagnostic logs");
            String applicationData = "";

            if (SdkRuntime.getInstance() != null) {
                applicationData = SdkRuntime.getInstance().getIdentifier();
            }

            code = sService.checkPolicy(applicationData);
            Log.i("LanriLorSDK", "Result of sending the application data logs to anchor app : " + (code == SDKStatusCode.SDK_RES_SUCCESS.getCode() ? "SUCCESS!!!" : "FAIL!!"));
            if (code == SDKStatusCode.SDK_RES_SUCCESS.getCode()) {
                return true;
            } else if (code == SDKStatusCode.SDK_RES_FAIL.getCode()) {
                return false;
            }
        } catch (Exception ne) {
            throwAptLanriLorSDKException(ne, SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION);
        }

        if (code < SDKStatusCode.SDK_RES_FAIL.getCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.fromCode(code));
        }

        return false;
    }

    /**
     * Sends mDNDStatus through setDebugMode and maps the status.
     */
    public boolean setDNDStatus(boolean mDNDStatus) throws LanriLorSDKException {
        int code = SDKStatusCode.SDK_RES_FAIL.getCode();
        connect();
        try {
            code = sService.setDebugMode(mDNDStatus);
            if (code == SDKStatusCode.SDK_RES_SUCCESS.getCode()) {
                return true;
            } else if (code == SDKStatusCode.SDK_RES_FAIL.getCode()) {
                return false;
            }
        } catch (Exception e) {

            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (code < SDKStatusCode.SDK_RES_FAIL.getCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.fromCode(code));
        }
        return false;
    }

    /**
     * Returns the raw code from setAppStatus for proxy.getValue() and sessionToken. -1 remains if
     * the call fails with a status that does not throw.
     */
    public int setF5SessionToken(ProxyType proxy, String sessionToken) throws LanriLorSDKException {

        int code = -1;
        connect();
        try {
            code = sService.setAppStatus(proxy.getValue(), sessionToken);
        } catch (Exception e) {

            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }

        return code;
    }

    /**
     * Sends passCode through deleteCertificate and maps the status.
     */
    public boolean setPasscode(String passCode) throws LanriLorSDKException {

        int code = SDKStatusCode.SDK_RES_FAIL.getCode();
        connect();

        try {

            code = sService.deleteCertificate(passCode);
            if (code == SDKStatusCode.SDK_RES_SUCCESS.getCode()) {
                return true;
            } else if (code == SDKStatusCode.SDK_RES_FAIL.getCode()) {
                return false;
            }
        } catch (Exception e) {

            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }

        if (code < SDKStatusCode.SDK_RES_FAIL.getCode()) {

            throwAptLanriLorSDKException(SDKStatusCode.fromCode(code));
        }

        return false;

    }

    /**
     * Overrides the version used by every sVersion gate. The next onServiceConnected or
     * onServiceDisconnected replaces it.
     */
    public void setVersionForTesting(int version) {
        sVersion = version;
    }

    /**
     * Sends profileGroupName through setAccountName.
     */
    public void updateAppForgroundStatus(String profileGroupName) throws LanriLorSDKException {
        connect();
        try {
            sService.setAccountName(profileGroupName);

        } catch (Exception e) {

            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
    }

    /**
     * Always returns true; the upload runs through SDKLogManager and its outcome is not
     * reported here.
     */
    public boolean uploadApplicationLogs() throws LanriLorSDKException {
        // connect runs first, so a missing context still throws
        // SDK_RES_DEVICE_INIT_WITHOUT_CONTEXT before any logs are requested.
        connect();
        boolean isUploaded = true;
        Log.i("LanriLorSDK", "Fetching the application logs");
        SDKLogManager.INSTANCE.requestLogs(sContext, 0, 0, true);
        return isUploaded;
    }

    /**
     * Sends passCode through deleteAlias and maps the status.
     */
    public boolean validatePasscode(String passCode) throws LanriLorSDKException {
        int code = SDKStatusCode.SDK_RES_FAIL.getCode();
        connect();
        try {

            code = sService.deleteAlias(passCode);
            if (code == SDKStatusCode.SDK_RES_SUCCESS.getCode()) {
                return true;
            } else if (code == SDKStatusCode.SDK_RES_FAIL.getCode()) {
                return false;
            }

        } catch (Exception e) {

            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (code < SDKStatusCode.SDK_RES_FAIL.getCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.fromCode(code));
        }
        return false;
    }

    /**
     * Logs ex before delegating, so the cause stays in the log even when a positive statusCode
     * means nothing is thrown.
     */
    protected static void throwAptLanriLorSDKException(final Exception ex, final SDKStatusCode statusCode) throws LanriLorSDKException {
        Log.e("SDKManager", "", ex);
        throwAptLanriLorSDKException(statusCode);
    }

    /**
     * Uploads one log file to the anchor through a read-only ParcelFileDescriptor. A null or empty
     * list sends nothing and returns false, because code keeps its SDK_RES_FAIL starting value.
     */
    public boolean uploadApplicationLogs(List<String> logFileArray) throws LanriLorSDKException {
        connect();
        int code = SDKStatusCode.SDK_RES_FAIL.getCode();
        ParcelFileDescriptor pfd = null;
        try {
            // With three paths, index 2 is opened. A missing file makes open throw
            // FileNotFoundException, which is reported as SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE.
            if (logFileArray != null && logFileArray.size() > 0) {
                // Only the last file of the list is uploaded
                File file = new File(logFileArray.get(logFileArray.size() - 1));
                pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                if (pfd != null) {
                    code = sService.uploadLogs(pfd);
                }
            }
            Log.i("LanriLorSDK", "Result of uploading the application logs to anchor app : " + (code == SDKStatusCode.SDK_RES_SUCCESS.getCode() ? "SUCCESS!!!" : "FAIL!!"));
            if (code == SDKStatusCode.SDK_RES_SUCCESS.getCode()) {
                return true;
            } else if (code == SDKStatusCode.SDK_RES_FAIL.getCode()) {
                return false;
            }
        } catch (Exception ne) {
            throwAptLanriLorSDKException(ne, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        } finally {
            // The descriptor is closed whether the upload succeeded, returned a status or threw.
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (IOException e) {
                    Log.e("LanriLorSDK", "Exception while closing pfd during upload application logs");
                }
            }
        }
        if (code < SDKStatusCode.SDK_RES_FAIL.getCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.fromCode(code));
        }

        return false;
    }

    /**
     * Injects a service the caller already holds instead of binding, so connect, mConnection and
     * initLogging are all skipped and sVersion keeps its current value. A null service or context
     * makes getInstance throw, and that is rethrown unchecked as a RuntimeException.
     */
    public static SDKManager init(final Context applicationContext, LanriLorSdkService service) {
        SDKManager.sService = service;
        SDKManager.sContext = applicationContext;

        try {
            LogInfoProviderHolder.INSTANCE.setProvider(LegacyLogInfoProvider.INSTANCE);
            return getInstance();
        } catch (LanriLorSDKException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns null without contacting the service.
     */
    @Deprecated
    public String getKerberosToken(String userName) throws LanriLorSDKException {
        return null;
    }

    /**
     * Returns null without contacting the service; none of the three arguments is read.
     */
    public String getKerberosToken(String kerberosServerKey, String userMessage, String credData) throws LanriLorSDKException {
        return null;
    }

    /**
     * Returns false without contacting the service.
     */
    @Deprecated
    public boolean isSSOActivated() throws LanriLorSDKException {
        return false;
    }

    /**
     * Returns false without contacting the service; isActivated is not stored.
     */
    @Deprecated
    public boolean setSSOActivated(boolean isActivated) throws LanriLorSDKException {
        return false;
    }

}
