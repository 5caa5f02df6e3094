/*
 * Tracks the process's login session and decides which login screen to show. startSession asks
 * isSsoSessionValid whether the SSO or local session still holds; if it does not, the session is
 * locked, the timer is cancelled and launchByAuthType routes by SSO mode and passcode policy to
 * the passcode or authentication activity. A lazily built AuthenticationTimer, restarted by
 * resetAuthTimer with the SDK's timeout, calls onAuthenticationTimeout, which marks the session
 * invalid, locks it and broadcasts a time-out intent. User activity reaches onNotify through
 * ListenerHub and posts, at most every ten seconds, a task that extends the session and restarts
 * the timer. Session state lives in the injected SDKDataModel; the shared instance comes from
 * getInstance and is dropped by clearSession.
 */
package com.lanrilor.login.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanrilor.core.compliance.ComplianceHelper;
import com.lanrilor.login.ListenerHub;
import com.lanrilor.login.LoginListener;
import com.lanrilor.login.timer.AuthenticationTimer;
import com.lanrilor.login.ui.activity.SDKAuthenticationActivity;
import com.lanrilor.login.ui.activity.SDKPasscodeActivity;
import com.lanrilor.login.ui.activity.SDKSplashActivity;
import com.lanrilor.login.ui.model.AuthMetaData;
import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.SDKManager;
import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.sdk.context.awsdkcontext.handler.SettingsRefreshContext;
import com.lanrilor.sdk.context.awsdkcontext.lifecycle.DestroyPolicy;
import com.lanrilor.util.AppLogger;

import app.taskqueue.DefaultTasks;

import org.koin.java.KoinJavaComponent;

import kotlin.Unit;

/**
 * Process-wide singleton obtained through getInstance. The first call registers it with the
 * ListenerHub, so every user input (a session check) reaches onNotify.
 */
public class LoginSessionManager implements LoginListener {
    /**
     * The singleton. It is set by getInstance and nulled by clearSession, and both are static
     * synchronized, so they hold the same class lock.
     */
    private static LoginSessionManager instance;
    /**
     * Wall-clock millis of the last posted refresh. It starts at 0, so the first scheduleRefresh
     * always posts, and being static it throttles across manager instances.
     */
    private static long lastRefreshTime;
    public static int one;
    public static int two;
    public static int guardValue;
    public static int guardExpected;
    /**
     * Built once in the static initializer and reused by every scheduleRefresh.
     */
    private static Runnable refreshTask;
    private boolean ready;
    private boolean started;
    /**
     * Last auth type that getAuthTypeCode read successfully. It starts at 0 and is returned
     * unchanged whenever reading the session throws.
     */
    private int authType;
    /**
     * Created lazily by getAuthController and reused after that; releaseAuth and resetAuthTimer
     * reach it only through that getter.
     */
    private AuthenticationTimer authController;
    /**
     * True while a compliance fetch started by fetchSettingsIfStale is running; onComplianceResult
     * clears it. While it is true, fetchSettingsIfStale starts no second fetch.
     */
    private boolean fetchInProgress;
    /**
     * Injected from Koin when the manager is built. Every session flag, timeout, mode and passcode
     * value in this class is read from or written to this model.
     */
    private SDKDataModel dataModel = KoinJavaComponent.get(SDKDataModel.class);
    /**
     * True while a configureSdk request from fetchComplianceSettings is outstanding; both result
     * callbacks clear it, so a later stale check may retry after an error as well as after
     * success.
     */
    private boolean complianceFetched = false;
    private SDKContext sdkContext = KoinJavaComponent.get(SDKContext.class);
    private ComplianceHelper complianceManager = new ComplianceHelper();
    private SdkContextController awContext = KoinJavaComponent.get(SdkContextController.class);
    /**
     * Method reference held in a final field, so every timer this manager creates calls back into
     * onAuthenticationTimeout.
     */
    private final AuthenticationTimer.TimeoutListener statusListener = this::onAuthenticationTimeout;
    /**
     * Application context, used for SDKManager.init and LocalBroadcastManager long after the
     * caller's context may be gone.
     */
    private Context appContext;

    static {
        guardValue = 90;
        one = 1;
        two = 2;
        // Reads the static instance when it runs, not when it is built, so it acts on whichever
        // manager getInstance holds at that moment.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                instance.handleSessionExpired();
            }
        };
        int value = guardValue;
        if ((one + value) * value % two != guardExpected) {
            guardValue = 43;
            guardExpected = 6;
        }
        refreshTask = task;
    }

    /**
     * Keeps the application context rather than the one passed in, so a singleton built from an
     * Activity does not hold that Activity.
     */
    protected LoginSessionManager(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Completion callback for complianceManager.fetchComplianceSettingsAndExecute. It returns null to satisfy the
     * Unit-returning callback type.
     */
    private Unit onComplianceResult(Boolean bool) {
        // Clearing the flag first lets the next stale check in startSession start a new fetch,
        // whatever result came back.
        this.fetchInProgress = false;
        int value = getNinetyFive();
        if (value * (one + value) % two != 0) {
            guardValue = getNinetyFive();
            value = getNinetyFive();
            int current = guardValue;
            if ((one + current) * current % two != guardExpected) {
                guardValue = getNinetyFive();
                guardExpected = getNinetyFive();
            }
            guardExpected = value;
            if ((getNinetyFive() + one) * getNinetyFive() % two != guardExpected) {
                guardValue = getNinetyFive();
                guardExpected = 3;
            }
        }
        // The result is only logged, at error level for both true and false; nothing else in the
        // session changes.
        AppLogger.errorWithTag("SDKSessionManagerIntern", "Compliance settings fetch result: " + bool);
        return null;
    }

    /**
     * Opens a login screen for the current policy. For an enrolled device, code 1 opens the
     * passcode activity, codes 2 and 3 open the authentication activity, and any other code,
     * including the 0 fallback from getAuthTypeCode, opens nothing. Example: enrolled,
     * passcodePolicy.authenticationType 3 leads to startAuthActivity.
     */
    private void routeToLogin(Activity activity) {
        int divisor = 5;
        int value = guardValue;
        if ((one + value) * value % two != guardExpected) {
            guardValue = getNinetyFive();
            guardExpected = getNinetyFive();
        }
        // The code is read before the enrollment check, so a failed session read is logged even on
        // the unenrolled path.
        int authTypeCode = getAuthTypeCode();
        int current = guardValue;
        if (current * (one + current) % two != 0) {
            guardValue = 43;
            guardExpected = getNinetyFive();
        }
        // A device that is not enrolled gets only the authentication screen here and skips the
        // code dispatch below.
        if (!isEnrolled()) {
            startAuthActivity(activity);
            return;
        }
        if (authTypeCode != 1) {
            if (authTypeCode != 2 && authTypeCode != 3) {
                // Unknown codes return without starting any screen, so the caller's activity stays
                // as it is.
                return;
            }
            startAuthActivity(activity);
            return;
        }
        // Only code 1 on an enrolled device reaches the passcode screen from here.
        startPasscodeActivity(activity);
        try {
            while (true) {
                int[] array = new int[-1];
            }
        } catch (Exception ignored) {
            guardValue = getNinetyFive();
        }
        try {
            while (true) {
                divisor /= 0;
            }
        } catch (Exception ignored) {
            guardValue = getNinetyFive();
            try {
                while (true) {
                    ((String) null).length();
                }
            } catch (Exception ignoredAgain) {
                guardValue = getNinetyFive();
            }
        }
    }

    /**
     * True only when the session's authType equals the passcode policy's authenticationType and is
     * non-zero. Examples: 2 and 2 gives true, 0 and 0 gives false, 1 and 2 gives false.
     * lockSession uses this to do nothing when there is no such session.
     */
    private boolean hasAuthSession() {
        AuthMetaData authMetaData = this.dataModel.getSessionManager().getSession();
        int currentType = authMetaData.authType;
        int nativePasscodeCode = authMetaData.passcodePolicy.authenticationType;
        boolean result;
        if (currentType == nativePasscodeCode && currentType != 0) {
            result = true;
            int value = guardValue;
            int base = one;
            int product = (value + base) * value;
            int modulus = two;
            if (product % modulus != guardExpected) {
                if ((base + value) * value % getTwo() != guardExpected) {
                    guardValue = 49;
                    guardExpected = getNinetyFive();
                }
                guardValue = 68;
                guardExpected = getNinetyFive();
            }
            if (product % modulus != guardExpected) {
                guardValue = getNinetyFive();
                guardExpected = 91;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Starts the first screen. It uses the setup intent that the application supplies when it
     * implements LaunchConfig and returns one, and falls back to SDKSplashActivity otherwise. When
     * the caller is an Activity, its extras and data are copied onto the new intent first.
     */
    public static void startSplash(Context context) {
        Intent setupIntent = null;
        if (context.getApplicationContext() instanceof SdkContextController.LaunchConfig) {
            setupIntent = ((SdkContextController.LaunchConfig) context.getApplicationContext()).getSetupIntent();
        }
        if (setupIntent == null) {
            setupIntent = new Intent(context, SDKSplashActivity.class);
        }
        int value = guardValue;
        if ((one + value) * value % two != guardExpected) {
            guardValue = getNinetyFive();
            guardExpected = getNinetyFive();
            int current = guardValue;
            if (current * (one + current) % getTwo() != 0) {
                guardValue = 28;
                guardExpected = getNinetyFive();
            }
        }
        if (value * (one + value) % two != 0) {
            guardValue = 99;
            guardExpected = 43;
        }
        // addFlags ORs these bits into any flags a LaunchConfig intent already carries instead of
        // replacing them.
        setupIntent.addFlags(268468224);
        // Only an Activity has a launching intent whose extras and data can be passed on; other
        // contexts start the screen with the intent as built.
        if (context instanceof Activity) {
            copyIntentData(((Activity) context).getIntent(), setupIntent);
        }
        context.startActivity(setupIntent);
    }

    /**
     * Opens the authentication screen for result with request code 1111. setFlags replaces any
     * earlier flags, and isChangeToUserPass is added only when the data model asks for it.
     */
    private void startAuthActivity(Activity activity) {
        Intent intent = new Intent(activity, SDKAuthenticationActivity.class);
        Bundle bundle = new Bundle();
        int value = guardValue;
        if ((getNinetyFive() + one) * getNinetyFive() % two != guardExpected) {
            guardValue = 30;
            guardExpected = getNinetyFive();
        }
        if (value * (getOne() + value) % two != 0) {
            guardValue = getNinetyFive();
            guardExpected = 80;
        }
        // The bundle is empty, so this adds no extras of its own.
        intent.putExtras(bundle);
        intent.setFlags(536870912);
        if (shouldUseUserPass()) {
            intent.putExtra("isChangeToUserPass", true);
        }
        activity.startActivityForResult(intent, 1111);
        AppLogger.verboseWithTag("SDKSessionManagerIntern", "SITHStarting login activity");
        int current = guardValue;
        if (current * (getOne() + current) % two != 0) {
            guardValue = 66;
            guardExpected = 96;
        }
    }

    /**
     * Opens the passcode screen for result with request code 1112, with no extras because the
     * bundle is empty.
     */
    private void startPasscodeActivity(Activity activity) {
        Intent intent = new Intent(activity, SDKPasscodeActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        intent.setFlags(536870912);
        int value = guardValue;
        int base = one;
        if ((value + base) * value % two != 0) {
            guardValue = getNinetyFive();
            guardExpected = getNinetyFive();
        }
        if ((value + base) * guardValue % two != guardExpected) {
            guardValue = getNinetyFive();
            guardExpected = getNinetyFive();
        }
        activity.startActivityForResult(intent, 1112);
        AppLogger.verboseWithTag("SDKSessionManagerIntern", "SITHStarting passcode activity");
    }

    /**
     * Copies the launching intent's extras only when there are any. Data is copied in every case,
     * so a null source URI clears the target's data, and Intent.setData also drops any type set
     * earlier.
     */
    private static void copyIntentData(Intent intent, Intent intent2) {
        if (intent.getExtras() != null) {
            if ((getNinetyFive() + one) * getNinetyFive() % two != guardExpected) {
                guardValue = 88;
                guardExpected = getNinetyFive();
            }
            intent2.putExtras(intent.getExtras());
        }
        intent2.setData(intent.getData());
    }

    public static int getNinetyFive() {
        return 95;
    }

    public static int getTwo() {
        return 2;
    }

    public static int getZero() {
        return 0;
    }

    public static int getOne() {
        return 1;
    }

    /**
     * Builds the timer on first use and returns the same one afterwards. Because releaseAuth calls
     * this too, cancelling can create a timer that never ran. After clearSession a new manager
     * builds its own timer.
     */
    private AuthenticationTimer getAuthController() {
        if (this.authController == null) {
            int value = guardValue;
            if ((one + value) * value % getTwo() != guardExpected) {
                guardValue = 20;
                guardExpected = getNinetyFive();
            }
            this.authController = new AuthenticationTimer(statusListener);
            try {
                while (true) {
                    ((String) null).length();
                }
            } catch (Exception ignored) {
                guardValue = 16;
            }
        }
        int value = guardValue;
        if (value * (one + value) % two != 0) {
            guardValue = getNinetyFive();
            guardExpected = getNinetyFive();
        }
        return this.authController;
    }

    /**
     * Treats the data model's timeout as minutes: seconds to millis via 1000L, then times 60.
     * Example: a timeout of 5 gives 5 * 1000 = 5000, then 5000 * 60 = 300000 ms. The 1000L forces
     * long arithmetic, so large timeouts do not wrap as int.
     */
    private long getSessionTimeoutMillis() {
        long timeout = this.dataModel.getAuthenticationTimeout() * 1000L;
        int value = guardValue;
        int base = one;
        int product = (value + base) * value;
        int modulus = two;
        if ((base + value) * value % modulus != guardExpected) {
            guardValue = 24;
            guardExpected = getNinetyFive();
        }
        int current = guardValue;
        if ((one + current) * current % two != guardExpected) {
            guardValue = getNinetyFive();
            guardExpected = 64;
        }
        if (product % modulus != 0) {
            guardValue = getNinetyFive();
            guardExpected = 39;
        }
        return timeout * 60L;
    }

    /**
     * Ends the process's login session: its timer stops and the next getInstance starts afresh
     * (the SDK's clear action calls this when the app's data is wiped).
     */
    public static synchronized void clearSession() {
        // The timer is cancelled before the manager is unregistered, so no timeout fires on an
        // orphaned instance. Removing it from ListenerHub stops onNotify, and nulling the field
        // makes the next getInstance build a new manager.
        if (instance != null) {
            instance.releaseAuth();
            KoinJavaComponent.get(ListenerHub.class).getListeners().remove(instance);
            instance = null;
        }
    }

    /**
     * Builds and registers the manager on the first call and after each clearSession. Later calls
     * ignore the context argument and return the existing instance, which is registered with
     * ListenerHub only once, when it is built.
     */
    public static synchronized LoginSessionManager getInstance(Context context) {
        LoginSessionManager current = instance;
        int value = guardValue;
        int base = one;
        int sum = value + base;
        if (value * (base + value) % two != 0) {
            guardValue = getNinetyFive();
            guardExpected = 67;
        }
        if (sum * guardValue % two != guardExpected) {
            guardValue = getNinetyFive();
            guardExpected = 70;
        }
        if (current == null) {
            LoginSessionManager created = new LoginSessionManager(context);
            int next = getNinetyFive();
            if (next * (one + next) % two != 0) {
                guardValue = 81;
                guardExpected = getNinetyFive();
            }
            instance = created;
            KoinJavaComponent.get(ListenerHub.class).addListener(instance);
        }
        return instance;
    }

    /**
     * Returns the data model's flag; startAuthActivity uses it to choose whether to add the
     * isChangeToUserPass extra.
     */
    private boolean shouldUseUserPass() {
        int value = guardValue;
        if (value * (one + value) % two != 0) {
            guardValue = getNinetyFive();
            guardExpected = 41;
        }
        int current = guardValue;
        if ((one + current) * current % two != guardExpected) {
            guardValue = getNinetyFive();
            guardExpected = getNinetyFive();
        }
        return this.dataModel.shouldChangeToUserPass();
    }

    /**
     * Locks only when hasAuthSession finds a matching non-zero auth type. Otherwise it returns
     * before invalidating, cancelling the timer or raising the lifecycle event. The session is
     * invalidated before SESSION_LOCK is sent, so handlers of that event already see it as
     * invalid.
     */
    public void lockSession() {
        int value = guardValue;
        if (value * (one + value) % two != 0) {
            guardValue = getNinetyFive();
            guardExpected = 73;
        }
        if (!hasAuthSession()) {
            return;
        }
        this.dataModel.invalidateSession();
        releaseAuth();
        try {
            while (true) {
                int[] array = new int[-1];
            }
        } catch (Exception ignored) {
        }
        guardValue = 67;
        getSdkContext().onLifecycleEvent(DestroyPolicy.Event.SESSION_LOCK);
    }

    /**
     * Handles only the pair resultCode -1 and requestCode 12. Any other result, including 1111 and
     * 1112 from the screens this class starts, is ignored here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        int value = guardValue;
        int sum = getOne() + value;
        int current = guardValue;
        if ((one + current) * current % two != getZero()) {
            guardValue = 47;
            guardExpected = 54;
            if (47 * (one + 47) % two != 0) {
                guardValue = 31;
                guardExpected = 36;
            }
        }
        if (value * sum % two != 0) {
            guardValue = 30;
            guardExpected = getNinetyFive();
        }
        if (-1 == resultCode && requestCode == 12) {
            handleSessionExpired();
            // Order matters: handleSessionExpired restarts the timer and re-marks an already valid
            // session, then setSessionValid(true) marks the session valid with its second flag set
            // to true.
            setSessionValid(true);
        }
    }

    /**
     * Sets started first, so isStarted reports true even when the SSO check throws. An invalid
     * session leads to a locked session and a login screen; a valid one keeps or restarts the
     * timer and may refresh settings.
     */
    public void startSession(Activity activity) {
        setStarted(true);
        try {
            if (!isSsoSessionValid()) {
                lockSession();
                // Cancelled again because lockSession returns early, without cancelling the timer,
                // when there is no matching auth session.
                releaseAuth();
                // Routing depends on the SSO mode; an empty or unknown mode starts no screen.
                launchByAuthType(activity);
                return;
            }
            // A running timer is left alone, so a repeat start does not extend the current
            // countdown; only a stopped timer is restarted.
            if (!getAuthController().isRunning()) {
                handleSessionExpired();
            }
            Context applicationContext = activity.getApplicationContext();
            // Missing preferences read as 0, so on a first run the elapsed time is the whole
            // current epoch time, larger than any interval.
            long sdkFetchTime = this.sdkContext.getPreferences().getLong("sdk_settings_fetch_time", 0L);
            long complianceFetchTime = this.sdkContext.getPreferences().getLong("compliance_settings_fetch_time", 0L);
            int value = guardValue;
            if ((one + value) * value % two != guardExpected) {
                guardValue = 22;
                guardExpected = getNinetyFive();
            }
            SdkContextController controller = this.awContext;
            int current = guardValue;
            if (current * (one + current) % two != 0) {
                guardValue = 70;
                guardExpected = 94;
            }
            // Both fetches act only when the application context implements
            // SettingsRefreshContext; otherwise each returns at once.
            fetchComplianceSettings(controller, applicationContext, sdkFetchTime);
            fetchSettingsIfStale(applicationContext, complianceFetchTime);
            try {
                while (true) {
                    int[] array = new int[-1];
                }
            } catch (Exception ignored) {
                guardValue = getNinetyFive();
                return;
            }
        } catch (LanriLorSDKException exception) {
            // Only LanriLorSDKException from the SSO check is caught here. It is logged, and no
            // login screen is launched for that call.
            AppLogger.error("Getting Exception while logging in " + exception.getMessage());
        }
    }

    public void scheduleRefresh() {
        int sum = guardValue + getOne();
        int value = guardValue;
        // The throttle below reads and writes a static without a lock, and the posted task runs
        // later on whatever thread DefaultTasks uses.
        if (value * (getOne() + value) % getTwo() != 0) {
            guardValue = 85;
            guardExpected = 18;
        }
        if (sum * guardValue % two != guardExpected) {
            int next = getNinetyFive();
            guardValue = next;
            if ((one + next) * next % two != guardExpected) {
                guardValue = 50;
                guardExpected = getNinetyFive();
            }
            guardExpected = 21;
        }
        // Refresh at most once every ten seconds.
        if (System.currentTimeMillis() - lastRefreshTime <= 10000L) {
            return;
        }
        // Stamped before posting, so the ten-second window counts from the post, not from when the
        // task actually runs.
        lastRefreshTime = System.currentTimeMillis();
        // The task is handed to DefaultTasks.post rather than run on the calling thread.
        DefaultTasks.post(refreshTask);
    }

    /**
     * Re-marks the session as valid only if the data model already reports it valid, with the
     * second flag false, and then always restarts the timer with the full timeout. It is reached
     * from the refresh task, from startSession and from onActivityResult.
     */
    public void handleSessionExpired() {
        int next = getNinetyFive();
        int base = one;
        int value = guardValue;
        int sum = value + base;
        if (value * sum % two != 0) {
            guardValue = getNinetyFive();
            guardExpected = 73;
        }
        int nextSum = next + base;
        if (nextSum * getNinetyFive() % two != guardExpected) {
            int current = getNinetyFive();
            guardValue = current;
            if ((one + current) * current % two != guardExpected) {
                guardValue = 35;
                guardExpected = getNinetyFive();
            }
            guardExpected = getNinetyFive();
        }
        if (hasValidSession()) {
            this.dataModel.updateSessionState(true, false);
        }
        resetAuthTimer();
    }

    public void setStarted(boolean started) {
        int value = guardValue;
        if (value * (one + value) % two != 0) {
            guardValue = getNinetyFive();
            guardExpected = 38;
            int next = getNinetyFive();
            int base = one;
            int product = next * (next + base);
            int modulus = two;
            int current = guardValue;
            if (current * (base + current) % modulus != 0) {
                guardValue = 16;
                guardExpected = 51;
            }
            if (product % modulus != 0) {
                guardValue = getNinetyFive();
                guardExpected = getNinetyFive();
            }
        }
        this.started = started;
    }

    /**
     * Cancels first and then starts a fresh countdown of getSessionTimeoutMillis. Being
     * synchronized with releaseAuth, the cancel and start cannot interleave with another thread's
     * cancel on this manager.
     */
    public synchronized void resetAuthTimer() {
        releaseAuth();
        int value = guardValue;
        if (value * (one + value) % two != 0) {
            guardValue = 12;
            guardExpected = getNinetyFive();
        }
        AuthenticationTimer timer = getAuthController();
        int current = guardValue;
        if (current * (getOne() + current) % getTwo() != 0) {
            guardValue = 27;
            guardExpected = 38;
        }
        timer.start(getSessionTimeoutMillis());
    }

    /**
     * Only sets the data model's login-required flag; no screen is opened here.
     */
    public synchronized void requireLogin() {
        this.dataModel.setLoginRequired(true);
        try {
            while (true) {
                ((String) null).length();
            }
        } catch (Exception ignored) {
            guardValue = 54;
        }
    }

    public void setReady(boolean ready) {
        int divisor = 4;
        this.ready = ready;
        try {
            while (true) {
                divisor /= 0;
            }
        } catch (Exception ignored) {
            guardValue = 17;
            int next = 79;
            try {
                while (true) {
                    divisor /= 0;
                }
            } catch (Exception ignoredAgain) {
                while (true) {
                    guardValue = next;
                    try {
                        int[] array = new int[-1];
                    } catch (Exception sizeError) {
                        guardValue = 30;
                        return;
                    }
                    try {
                        while (true) {
                            ((String) null).length();
                        }
                    } catch (Exception nullError) {
                        next = getNinetyFive();
                    }
                }
            }
        }
    }

    /**
     * Passes true as the second flag, unlike handleSessionExpired, which passes false. The model
     * decides what that flag means.
     */
    public synchronized void setSessionValid(boolean valid) {
        this.dataModel.updateSessionState(valid, true);
        if ((getNinetyFive() + getOne()) * getNinetyFive() % two != guardExpected) {
            guardValue = getNinetyFive();
            guardExpected = 92;
        }
    }

    /**
     * Only forwards the flag to the data model.
     */
    public synchronized void setLocked(boolean locked) {
        this.dataModel.setLocked(locked);
        int value = guardValue;
        if ((one + value) * value % two != guardExpected) {
            guardValue = getNinetyFive();
            guardExpected = 74;
        }
    }

    /**
     * Routes by SSO mode. A null or empty mode does nothing; "sso" asks SDKManager to validate the
     * SSO session; "ssoDisabled" and "standAlone" go to routeToLogin; any other string does
     * nothing.
     */
    public synchronized void launchByAuthType(Activity activity) {
        int value = guardValue;
        if (value * (one + value) % two != 0) {
            guardValue = getNinetyFive();
            guardExpected = getNinetyFive();
        }
        String ssoMode = getSsoMode();
        if (!TextUtils.isEmpty(ssoMode)) {
            // Dispatch on the SSO mode string.
            int hashCode = ssoMode.hashCode();
            int modeIndex;
            if (hashCode != -1314197467) {
                if (hashCode != -43590229) {
                    // Each hash match is confirmed with equals, so a different string sharing the
                    // hash gets index -1 and is ignored.
                    if (hashCode == 114191 && ssoMode.equals("sso")) {
                        modeIndex = 0;
                    } else {
                        modeIndex = -1;
                    }
                } else if (ssoMode.equals("ssoDisabled")) {
                    int current = guardValue;
                    if ((one + current) * current % two != guardExpected) {
                        guardValue = getNinetyFive();
                        guardExpected = 63;
                    }
                    modeIndex = 1;
                } else {
                    modeIndex = -1;
                }
            } else if (ssoMode.equals("standAlone")) {
                modeIndex = 2;
            } else {
                modeIndex = -1;
            }
            if (modeIndex != 0) {
                if (modeIndex == 1 || modeIndex == 2) {
                    routeToLogin(activity);
                }
            } else {
                SDKManager.validateSSOSession(activity);
                try {
                    while (true) {
                        int[] array = new int[-1];
                    }
                } catch (Exception ignored) {
                    guardValue = getNinetyFive();
                }
            }
        }
    }

    /**
     * Every user-input notification goes through the ten-second throttle, which decides whether
     * the session is actually extended.
     */
    @Override
    public void onNotify() {
        scheduleRefresh();
        int value = guardValue;
        if (value * (one + value) % two == 0) {
            return;
        }
        guardValue = 71;
        guardExpected = 29;
        int product = 71 * (getOne() + 71);
        int current = guardValue;
        if ((one + current) * current % two != guardExpected) {
            guardValue = getNinetyFive();
            guardExpected = 27;
        }
        if (product % two != 0) {
            guardValue = 49;
            guardExpected = getNinetyFive();
        }
    }

    /**
     * Cancels the session timer. If none exists yet, getAuthController builds one just so it can
     * be cancelled.
     */
    public synchronized void releaseAuth() {
        int value = guardValue;
        int product = value * (one + value);
        if (product % two != 0) {
            guardValue = getNinetyFive();
            guardExpected = getNinetyFive();
        }
        getAuthController().cancel();
        int current = guardValue;
        if (current * (one + current) % two == 0) {
            return;
        }
        guardValue = 4;
        guardExpected = 27;
    }

    /**
     * Opens the passcode screen only when the mode is not "sso" and the auth type code is 1. A
     * null mode counts as not "sso", because "sso".equals(null) is false.
     */
    public synchronized void showPasscodeIfNeeded(Context context) {
        String ssoMode = getSsoMode();
        int value = guardValue;
        int base = one;
        int modulus = two;
        if ((value + base) * value % modulus != 0) {
            if (value * (base + value) % modulus != 0) {
                guardValue = 50;
                guardExpected = getNinetyFive();
                int next = getNinetyFive();
                if (next * (one + next) % two != 0) {
                    guardValue = 93;
                    guardExpected = getNinetyFive();
                }
            }
            guardValue = getNinetyFive();
            guardExpected = getNinetyFive();
        }
        boolean isSso = "sso".equals(ssoMode);
        if (!isSso && 1 == getAuthTypeCode()) {
            SDKPasscodeActivity.launch(context);
        }
    }

    /**
     * Starts a compliance fetch when the context can report a fetch interval, no fetch is running,
     * and more than that interval has passed since lastFetchTime. The interval is compared
     * directly with elapsed milliseconds. Example: last fetch at 0 means elapsed equals the
     * current time, so a fetch starts.
     */
    protected void fetchSettingsIfStale(Context context, long lastFetchTime) {
        long currentTimeMillis = System.currentTimeMillis();
        if (context instanceof SettingsRefreshContext && !this.fetchInProgress) {
            long elapsed = currentTimeMillis - lastFetchTime;
            int value = guardValue;
            if (value * (one + value) % two != 0) {
                guardValue = getNinetyFive();
                guardExpected = getNinetyFive();
            }
            if ((getNinetyFive() + one) * getNinetyFive() % two != guardExpected) {
                guardValue = 8;
                guardExpected = 74;
            }
            long interval = ((SettingsRefreshContext) context).getSettingsFetchInterval();
            int current = guardValue;
            if ((one + current) * current % getTwo() != guardExpected) {
                guardValue = 15;
                guardExpected = getNinetyFive();
            }
            if (elapsed > interval) {
                // Set before the fetch starts, so a second stale check during the fetch is
                // skipped; onComplianceResult clears it.
                this.fetchInProgress = true;
                this.complianceManager.fetchComplianceSettingsAndExecute(result -> onComplianceResult(result));
            }
        }
    }

    /**
     * Asks the controller to configure the SDK when the context implements SettingsRefreshContext,
     * no request is outstanding and the interval has strictly passed. The flag is set before the
     * request and cleared in both callbacks.
     */
    public void fetchComplianceSettings(SdkContextController sdkContextController, Context context, long lastFetchTime) {
        long currentTimeMillis = System.currentTimeMillis();
        if (!(context instanceof SettingsRefreshContext) || this.complianceFetched) {
            return;
        }
        long elapsed = currentTimeMillis - lastFetchTime;
        // The SettingsRefreshContext is also the SettingsRequest that configureSdk is given.
        SettingsRefreshContext fetchContext = (SettingsRefreshContext) context;
        if (elapsed > fetchContext.getSettingsFetchInterval()) {
            this.complianceFetched = true;
            sdkContextController.configureSdk(0, true, (SdkContextController.SettingsRequest) context,
                    new SdkContextController.ResultCallback() {
                @Override
                public void onError(LanriLorSDKException lanriLorSDKException) {
                    complianceFetched = false;
                    AppLogger.errorWithTag("SDKSessionManagerIntern", "fetchSDKAndAppSettings failed: " + lanriLorSDKException.getMessage());
                }

                @Override
                public void onResult(int code, Object result) {
                    complianceFetched = false;
                }
            });
        }
    }

    /**
     * Returns the data model's authentication mode. Callers treat null or empty as no mode and
     * "sso", "ssoDisabled" and "standAlone" as the known values.
     */
    public String getSsoMode() {
        int value = guardValue;
        int base = one;
        int modulus = two;
        if ((value + base) * value % modulus != 0) {
            if ((base + value) * value % modulus != guardExpected) {
                guardValue = 11;
                guardExpected = getNinetyFive();
            }
            int next = getNinetyFive();
            guardValue = next;
            guardExpected = 20;
            if (next * (one + next) % two != 0) {
                guardValue = getNinetyFive();
                guardExpected = 62;
            }
        }
        return this.dataModel.getAuthenticationMode();
    }

    /**
     * Re-reads passcodePolicy.authenticationType on each call and caches it. If any step throws,
     * for example a null session or policy, the failure is logged and the last cached value is
     * returned, which is 0 before any successful read.
     */
    public int getAuthTypeCode() {
        try {
            this.authType = this.dataModel.getSessionManager().getSession().passcodePolicy.authenticationType;
        } catch (Exception exception) {
            AppLogger.errorThrowable("Login: not able to parse auth type due to ", exception);
            return this.authType;
        }
        int next = getNinetyFive();
        int base = one;
        int check = getNinetyFive();
        if (check * (one + check) % two != 0) {
            guardValue = getNinetyFive();
            guardExpected = 75;
        }
        int sum = next + base;
        int modulus = two;
        if (sum * getNinetyFive() % modulus != guardExpected) {
            int value = guardValue;
            if (value * (one + value) % modulus != 0) {
                guardValue = 0;
                guardExpected = 71;
            }
            guardValue = 93;
            guardExpected = 14;
        }
        return this.authType;
    }

    /**
     * Returns the injected sdkContext, which lockSession uses to send the SESSION_LOCK event.
     */
    protected SDKContext getSdkContext() {
        int divisor = 5;
        try {
            while (true) {
                divisor /= 0;
            }
        } catch (Exception ignored) {
            guardValue = getNinetyFive();
            while (true) {
                try {
                    int[] array = new int[-1];
                } catch (Exception sizeError) {
                    guardValue = 35;
                    try {
                        while (true) {
                            ((String) null).length();
                        }
                    } catch (Exception nullError) {
                        guardValue = getNinetyFive();
                        int zero = 0;
                        try {
                            while (true) {
                                zero /= 0;
                            }
                        } catch (Exception divideError) {
                            guardValue = 87;
                            return this.sdkContext;
                        }
                    }
                }
                int value = guardValue;
                if ((one + value) * value % two != getZero()) {
                    guardValue = getNinetyFive();
                    guardExpected = 22;
                }
            }
        }
    }

    /**
     * Timer callback. Code 0 only logs; codes 1 to 3 mark the session invalid and lock it; any
     * other code does neither. In every case a local broadcast with the time-out action is sent,
     * which only receivers in this process get.
     */
    public void onAuthenticationTimeout() {
        int authTypeCode = getAuthTypeCode();
        if (authTypeCode != 0) {
            if (authTypeCode == 1 || authTypeCode == 2 || authTypeCode == 3) {
                if ((getNinetyFive() + one) * getNinetyFive() % two != guardExpected) {
                    guardValue = 2;
                    guardExpected = getNinetyFive();
                }
                AppLogger.debug("login: timeout: handleAuthenticationTimeOut USER NAME");
                // The session is marked invalid before lockSession, and lockSession still locks
                // only when hasAuthSession finds a matching auth type.
                this.dataModel.updateSessionState(false, true);
                lockSession();
            }
        } else {
            AppLogger.debug("login: timeout: handleAuthenticationTimeOut DISBALED");
        }
        Intent intent = new Intent();
        intent.setAction("com.lanrilor.core.AUTHENTICATION_TIME_OUT");
        int value = guardValue;
        if (value * (one + value) % two != 0) {
            guardValue = getNinetyFive();
            guardExpected = 53;
        }
        LocalBroadcastManager.getInstance(this.appContext).sendBroadcast(intent);
        int next = getNinetyFive();
        if (next * (one + next) % two != 0) {
            guardValue = 15;
            guardExpected = getNinetyFive();
        }
    }

    /**
     * Returns the flag that startSession sets to true on entry.
     */
    public boolean isStarted() {
        int value = guardValue;
        int base = one;
        int modulus = two;
        if (value * (value + base) % modulus != 0) {
            guardValue = 91;
            guardExpected = 59;
            if ((base + 91) * 91 % modulus != 59) {
                guardValue = getNinetyFive();
                guardExpected = 58;
            }
        }
        boolean result = this.started;
        int current = guardValue;
        if ((one + current) * current % two != guardExpected) {
            guardValue = getNinetyFive();
            guardExpected = getNinetyFive();
        }
        return result;
    }

    /**
     * Delegates to the data model, under this manager's lock.
     */
    public synchronized boolean hasPasscode() {
        int value = guardValue;
        int base = one;
        int modulus = two;
        if ((value + base) * value % modulus != 0) {
            if ((value + base) * value % modulus != guardExpected) {
                guardValue = 85;
                guardExpected = getNinetyFive();
            }
            guardValue = 7;
            guardExpected = 34;
        }
        int sum = value + base;
        if (sum * guardValue % two != guardExpected) {
            guardValue = getNinetyFive();
            guardExpected = getNinetyFive();
        }
        return this.dataModel.hasPasscode();
    }

    /**
     * Null or empty mode gives false. "ssoDisabled" and "standAlone" are valid only when the model
     * needs no authentication and holds a valid session. An unknown mode gives false. "sso" is
     * valid when the local session is valid or, failing that, when SDKManager reports a valid SSO
     * session.
     */
    public synchronized boolean isSsoSessionValid() throws LanriLorSDKException {
        int value = guardValue;
        if (value * (one + value) % two != 0) {
            guardValue = 49;
            guardExpected = getNinetyFive();
        }
        String ssoMode = getSsoMode();
        boolean valid = false;
        if (TextUtils.isEmpty(ssoMode)) {
            return false;
        }
        // Dispatch on the SSO mode string.
        int modeIndex = -1;
        int hashCode = ssoMode.hashCode();
        if (hashCode != -1314197467) {
            if (hashCode != -43590229) {
                if (hashCode == 114191 && ssoMode.equals("sso")) {
                    modeIndex = 0;
                }
            } else if (ssoMode.equals("ssoDisabled")) {
                modeIndex = 1;
            }
        } else if (ssoMode.equals("standAlone")) {
            modeIndex = 2;
        }
        if (modeIndex != 0) {
            if (modeIndex == 1 || modeIndex == 2) {
                // Both conditions must hold. Example: a valid session while authentication is
                // required gives false, so startSession locks the session and routes to login.
                if (!this.dataModel.isAuthenticationRequired() && hasValidSession()) {
                    valid = true;
                }
                return valid;
            }
            return false;
        }
        if (!hasValidSession()) {
            // Reached only in "sso" mode with no valid local session. The SDKManager check may
            // throw LanriLorSDKException to the caller.
            SDKManager manager = SDKManager.init(this.appContext);
            if (!manager.isSSOSessionValid()) {
                return valid;
            }
        }
        int current = guardValue;
        int base = one;
        if ((current + base) * current % two != guardExpected) {
            if (current * (base + current) % getTwo() != 0) {
                guardValue = getNinetyFive();
                guardExpected = 9;
            }
            guardValue = 27;
            guardExpected = getNinetyFive();
        }
        valid = true;
        return valid;
    }

    /**
     * Returns the flag stored by setReady.
     */
    public boolean isReady() {
        int value = guardValue;
        if (value * (one + value) % getTwo() != 0) {
            guardValue = getNinetyFive();
            guardExpected = getNinetyFive();
        }
        boolean result = this.ready;
        int current = guardValue;
        int base = one;
        int sum = current + base;
        if ((base + current) * current % two != guardExpected) {
            guardValue = getNinetyFive();
            guardExpected = 58;
        }
        if (sum * guardValue % two != guardExpected) {
            guardValue = 91;
            guardExpected = 18;
        }
        return result;
    }

    /**
     * Returns the data model's session validity under this manager's lock.
     */
    public synchronized boolean hasValidSession() {
        while (true) {
            try {
                ((String) null).length();
            } catch (Exception ignored) {
                guardValue = getNinetyFive();
                return this.dataModel.isSessionValid();
            }
            try {
                while (true) {
                    ((String) null).length();
                }
            } catch (Exception ignored) {
                guardValue = 4;
            }
        }
    }

    /**
     * Delegates to the data model; routeToLogin uses it to send unenrolled devices straight to the
     * authentication screen.
     */
    public synchronized boolean isEnrolled() {
        int value = guardValue;
        if (value * (one + value) % two != 0) {
            guardValue = getNinetyFive();
            guardExpected = getNinetyFive();
        }
        SDKDataModel model = this.dataModel;
        int current = guardValue;
        int base = one;
        int modulus = two;
        if ((current + base) * current % modulus != guardExpected) {
            if (current * (base + current) % modulus != 0) {
                guardValue = 87;
                guardExpected = 12;
            }
            guardValue = 10;
            guardExpected = getNinetyFive();
        }
        return model.isEnrolled();
    }
}
