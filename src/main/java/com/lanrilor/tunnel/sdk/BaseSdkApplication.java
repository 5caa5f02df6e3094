/*
 * Application base that sets up the SDK and the tunnel client: setUpApplication records the static
 * instance and context, logs when the user is still locked, then hands off to the superclass. The
 * SDKManager lives in one static field, created lazily by getSdkManager or initSdkManager and
 * cleared by deinitSdkManager on termination. getSdkManager also copies a newly seen enrolled
 * state into StateStore and posts it on the EventBus. Preference and SDK errors with any of six
 * codes compact the VPN storage. A shared static PIN listener, registered through the token
 * service, reruns SDK initialization once a complete, authenticated token arrives.
 */
package com.lanrilor.tunnel.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.UserManager;

import com.lanrilor.app.AWApplication;
import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.SDKManager;
import com.lanrilor.sdk.configuration.ConfigFlags;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.awsdkcontext.chain.SsoRegistration;
import com.lanrilor.crypto.CryptoStore;
import com.lanrilor.keymanagement.unifiedpin.storage.PinToken;
import com.lanrilor.keymanagement.unifiedpin.token.TokenService;
import com.lanrilor.storage.PreferenceErrorListener;
import com.lanrilor.tunnel.client.Application;
import com.lanrilor.tunnel.client.SdkEventHandler;
import com.lanrilor.tunnel.client.StateStore;
import com.lanrilor.tunnel.events.BooleanFlag;
import com.lanrilor.tunnel.util.PreferenceStore;
import com.lanrilor.tunnel.util.VpnLogger;
import com.lanrilor.tunnel.util.exceptions.UserLockedStateException;
import com.crittercism.app.Crittercism;

import java.util.Arrays;

/**
 * Base Application layer class for Tunnel.
 */
public abstract class BaseSdkApplication extends AWApplication implements SsoRegistration.SsoRegistrationHost, PreferenceErrorListener {

	/**
	 * Created in the constructor and later handed to SdkInitTask when the PIN listener fires.
	 */
	private SdkEventHandler vpnClient;
	/**
	 * Static, so every caller shares one manager; null means not yet initialized or already
	 * deinitialized, and both getSdkManager and initSdkManager test for that.
	 */
	private static SDKManager sdkManager;
	/**
	 * Both this and instance are set only in setUpApplication; until it runs, getAppContext and
	 * getInstance return null and isUserLocked would fail on the context.
	 */
	static Context appContext;
	static BaseSdkApplication instance;
	/**
	 * One shared object, so unregisterUnifiedPinListener removes exactly the listener that
	 * registerUnifiedPinListener added.
	 */
	private static final UnifiedPinListener unifiedPinListener = new UnifiedPinListener();

	public BaseSdkApplication()
	{
		vpnClient = new SdkEventHandler();
	}

    /**
     * @return the appcontext
     */
    public static Context getAppContext() {
	return appContext;
    }

	public static BaseSdkApplication getInstance() {
		return instance;
	}

	/**
	 * Six codes fall through to a single compaction of the VPN storage; every other code is
	 * ignored, and the extra strings are not used.
	 */
	private void handlePreferenceError(PreferenceErrorCode preferenceErrorCode, String... strings) {

		switch (preferenceErrorCode) {
			case FAILED_TO_DECRYPT_EXISTED_DB_PASS:
			case SDK_DB_PRAGMA_INTEG_CHK_FAIL:
			case ENCRYPTION_FAIL:
			case UNEXPECTED_NULL_VALUE:
			case WRONG_PASSCODE:
			case COMPARE_MISMATCH:	StateStore.getInstance().getVpnStorage().compact();
				break;
			default:

		}
	}

	private boolean isUserLocked()
	{
		// UserManager.isUserUnlocked exists from API 24 (N); older versions have no locked-user
		// state, so they report unlocked.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			UserManager userManager = (UserManager) appContext.getSystemService(Context.USER_SERVICE);
			if (userManager == null)
			{
				// Without a UserManager the user is treated as locked.
				return true;
			}
			return !userManager.isUserUnlocked();
		}
		return false;
	}

	@Override
	public String getUid()
	{
		// Neither profile nor device owner: use a fixed value.
		if (!Application.isProfileOrDeviceOwner())
		{
			return "32";
		}
		return super.getUid();
	}

	@Override
	public void onSDKException(PreferenceErrorCode preferenceErrorCode, String... strings) {
		VpnLogger.error("Application: onSDKException, PreferenceErrorCode " + preferenceErrorCode.name() + " " + Arrays.toString(strings));
		// Handled exactly like onPreferenceError, so both error paths compact storage for the same
		// codes.
		handlePreferenceError(preferenceErrorCode, strings);
	}

	@Override
	public void onPostCreate()
	{
		VpnLogger.info("BaseSdkApplication:: onPostCreate()");
		super.onPostCreate();
		// Uses appContext from setUpApplication; if that has not run, null is stored in the
		// holder.
		SdkContextHolder.getInstance().setContext(appContext);
	}

	@Override
	public void onPreferenceError(PreferenceErrorCode preferenceErrorCode, String... strings) {
		VpnLogger.error("Application: onPreferenceError, PreferenceErrorCode " + preferenceErrorCode.name() + " " + Arrays.toString(strings));
		handlePreferenceError(preferenceErrorCode, strings);
	}

	@Override
	public void setUpApplication(android.app.Application application) {
		VpnLogger.info("BaseSdkApplication:: onCreate() called");

		// Instance and context are set before the lock check because isUserLocked reads
		// appContext.
		instance = this;
		appContext = getApplicationContext();

		if(isUserLocked())
		{
			VpnLogger.info("BaseSdkApplication:: User is locked, This could be DIRECT BOOT scenario");
			// The locked state is only reported; setup continues either way.
			Crittercism.m(new UserLockedStateException());
		}

		VpnLogger.info("BaseSdkApplication:: calling SDK onCreate()");
		super.setUpApplication(application);
	}

	public void deinitSdkManager() {
		VpnLogger.debug("VPNApplication::deinitSDKManager");

        try {
            SDKManager.deinit();
        } catch (LanriLorSDKException e) {
            VpnLogger.errorWithException("AWBaseSDKActivity::deinitSDKManager() Exception Occured - " + e.getMessage(), e);
        }
		// Cleared even when deinit throws, so the next getSdkManager call builds a new manager.
		sdkManager = null;
	}

	/**
	 * @return the SDKManager
	 */
	public SDKManager getSdkManager() throws LanriLorSDKException {
		if (sdkManager == null) {
			// An exception from init propagates to the caller; if init returns null, the
			// enrollment check is skipped and null is returned.
			initSdkManager();
		}
        if (sdkManager != null) {
            boolean isEnrolled = sdkManager.isEnrolled();
            VpnLogger.debug("VPNApplication::getSDKManager isEnrolled: " + isEnrolled);
            // Only a change from not enrolled to enrolled is pushed: once StateStore says
            // enrolled, later calls post nothing, and an SDK reporting not enrolled never clears
            // the stored flag.
            if (isEnrolled && !StateStore.getInstance().isEnrolled()) {
                StateStore.getInstance().setIsEnrolled(isEnrolled);
                de.greenrobot.event.EventBus.getDefault().post(new BooleanFlag(isEnrolled));
            }
        }
        return sdkManager;
	}

	public SdkEventHandler getVpnClient() {
		return vpnClient;
	}

	@Override
	public ConfigFlags getFlags() {
		ConfigFlags flags = super.getFlags();
		// A null flag set from the superclass is returned unchanged.
		if(null != flags) {
			flags.put("operationalData", Boolean.TRUE);
		}
		return flags;
	}

	/**
	 * Initialize the SDK Manager
	 */
	public void initSdkManager() throws LanriLorSDKException {
		VpnLogger.debug("VPNApplication::initSDKManager");
		// The guard keeps repeated calls from running SDKManager.init a second time while a
		// manager exists.
		if (sdkManager == null) {
			sdkManager = SDKManager.init(appContext);
		}
	}

	/**
	 * Registers the unified PIN listener.
	 */
	public void registerUnifiedPinListener()
	{
		getTokenService().registerListener(unifiedPinListener);
	}

	/**
	 * Unregisters the unified PIN listener.
	 */
	public void unregisterUnifiedPinListener()
	{
		getTokenService().unregisterListener(unifiedPinListener);
	}

	@Override
	public Context getContext()
	{
		return getApplicationContext();
	}

	@Override
	public byte[] getKey()
	{
		return null;
	}

	@Override
	public CryptoStore getCrypto()
	{
		return null;
	}

	@Override
	public void onTerminate() {
		VpnLogger.info("BaseSdkApplication:: onTerminate() called");
		// The manager is torn down before the superclass terminates.
		deinitSdkManager();
		super.onTerminate();
	}

	/**
	 * On a complete token response, stops listening, clears the SSO and anchor-lock flags
	 * and runs SDK initialization again.
	 */
	private static class UnifiedPinListener implements TokenService.Listener
	{

		@Override
		public void onServiceConnected(ComponentName componentName, TokenService tokenService, PinToken pinToken)
		{
			VpnLogger.info("Listener::onTokenResponse ");
			// Both conditions are required; an incomplete or unauthenticated token leaves the
			// listener registered, so a later callback can still trigger initialization.
			if (pinToken.isComplete() && pinToken.getMetadata().isUserAuthenticated)
			{
				BaseSdkApplication.getInstance().unregisterUnifiedPinListener();
				SdkContextHolder.getInstance().getPreferences().edit().putBoolean("current_sso_status", false).apply();
				PreferenceStore.getInstance().putBoolean2("AnchorAppLocked", false);
				// Initialization runs on the StateStore thread pool, not on this callback thread,
				// using the vpnClient created in the constructor.
				StateStore.getInstance().getThreadPoolExecutor().submit(new SdkInitTask(BaseSdkApplication.getInstance().getVpnClient()));
			}
		}

		@Override
		public void onEscrowStateChanged(boolean b)
		{

		}

		@Override
		public void onKeyRetrieved(boolean b, byte[] bytes)
		{

		}

		@Override
		public void onKeyStored(boolean b, byte[] bytes)
		{

		}
	}
}
