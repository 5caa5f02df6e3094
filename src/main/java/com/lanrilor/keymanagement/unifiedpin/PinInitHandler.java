/*
 * Runs one step of the login chain that chooses how the SDK key is brought up in a unified-PIN
 * setup, then passes the model on to the next handler. handle either moves on at once, or
 * registers a state listener and runs initWithPbe, unless a session-lock destroy event is
 * accepted; in that case the IDLE state later triggers initWithPbe. initWithPbe takes the
 * static-passcode path when the PIN store key is not ready. Otherwise it waits on the token
 * service for onEscrowStateChanged, which may launch the PIN screen; onResult then resumes the
 * chain.
 */
package com.lanrilor.keymanagement.unifiedpin;

import android.content.ComponentName;

import com.lanrilor.keymanagement.unifiedpin.storage.PinToken;
import com.lanrilor.keymanagement.unifiedpin.storage.TokenCrypto;
import com.lanrilor.keymanagement.unifiedpin.token.TokenService;
import com.lanrilor.keymanagement.unifiedpin.token.UnifiedPinComponents;
import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.sdk.context.awsdkcontext.handlers.discovery.UiHandler;
import com.lanrilor.sdk.context.awsdkcontext.lifecycle.DestroyPolicy;
import com.lanrilor.util.AppLogger;

public class PinInitHandler extends UiHandler implements SdkContextController.ResultCallback, TokenService.Listener {

	private SdkContextController.ResultCallback callback;
	/**
	 * Kept in a field so that the same instance can later be unregistered.
	 */
	private SDKContext.State.StateListener stateListener = state -> onStateChanged(state);
	private SdkContextController.ContextProvider sdkContext;

	public PinInitHandler(ActivityLauncher uiHandlerListener,
	                      SdkContextController.ResultCallback callback,
	                      SdkContextController.ContextProvider sdkContext) {
		super(uiHandlerListener);
		this.callback = callback;
		this.sdkContext = sdkContext;
	}

	@Override
	public void handle(SDKDataModel model) {
		this.model = model;
		reportProgress(model);
		AppLogger.debugWithTag("PBEInit", "login progress handle called in UnifiedPinHandler");

		SDKContext sdkContext = SdkContextHolder.getInstance();
		// needsPbeInit refreshes the model, but short-circuit evaluation means this happens only
		// when the state is not IDLE.
		if (sdkContext.getState() != SDKContext.State.IDLE && needsPbeInit()) {
			handleNextHandler(model);
		} else {
			// Registered before the destroy check so that, if the lock event is taken and handle
			// returns early, reaching IDLE still resumes through initWithPbe.
			SdkContextHolder.getInstance().getStateManager().registerListener(stateListener);
			if (model.isPbeBased() && sdkContext.onDestroyEvent(DestroyPolicy.Event.SESSION_LOCK)) {
				return;
			}
			initWithPbe();
		}
	}

	private UnifiedPinComponents getPbeApplication() {
		return (UnifiedPinComponents) sdkContext.getContext();
	}

	private TokenService getTokenChannel() {
		return getPbeApplication().getTokenService();
	}

	private void initWithPbe() {
		// Unregistering first stops a later IDLE notification from starting this a second time.
		SdkContextHolder.getInstance().getStateManager().unRegisterListener(stateListener);
		TokenCrypto pinStore = getPbeApplication().getPinStore();
		if (!pinStore.isKeyReady()) {
			try {
				if (initWithStaticPasscode()) {
					handleNextHandler(model);
				}
			} catch (LanriLorSDKException e) {
				callback.onError(e);
			}
		} else {
			AppLogger.debugWithTag("UnifiedPinHandler", "Init SDK with PBE");
            // The listener must be in place before observeReady so that the escrow result reaches
            // onEscrowStateChanged.
            getTokenChannel().registerListener(this);
			getTokenChannel().observeReady();
		}
	}

	/**
	 * Either returns true or throws, so the callers' true check only marks the success path; the
	 * token is cleared only after initialize2 succeeds.
	 */
	private boolean initWithStaticPasscode() throws LanriLorSDKException {
		try {
			AppLogger.debugWithTag("UnifiedPinHandler", "Init SDK with static passcode");
			mSdkContextHelper.initialize2(sdkContext);
			((UnifiedPinComponents) sdkContext.getContext()).getTokenService().clearToken();
			return true;
		} catch (LanriLorSDKException e) {
			AppLogger.errorWithTagAndThrowable("UnifiedPinHandler", "initializeWithStaticPasscode failed: ", e);
			throw e;
		}
	}

	private boolean needsPbeInit() {
		model.refreshData();
		if (model.isPbeBased()) {
			return !model.isPinSet() || !model.isPbeComplete();
		}
		return false;
	}

	/**
	 * Only IDLE acts here; other states are ignored and the listener stays registered.
	 */
	private void onStateChanged(SDKContext.State state) {
		switch (state) {
			case IDLE:
				initWithPbe();
				break;
		}
	}

	@Override
	public void onError(LanriLorSDKException e) {
		callback.onError(e);
	}

	@Override
	public void onEscrowStateChanged(boolean caEscrowed) {
		getTokenChannel().unregisterListener(this);

		// Escrowed moves on; not escrowed with no ready key falls back to the static passcode; not
		// escrowed with a ready key launches the PIN screen.
		if (!caEscrowed) {
			TokenCrypto pinStore = getPbeApplication().getPinStore();
			if (!pinStore.isKeyReady()) {
				try {
					if (initWithStaticPasscode()) {
						handleNextHandler(model);
					}
				} catch (LanriLorSDKException e) {
					AppLogger.warnWithTag("UnifiedPinHandler", "Failed to initialize.");
					callback.onError(e);
				}
			} else {
				AppLogger.warnWithTag("UnifiedPinHandler", "Unable to initialize SDK with PBE. Authentication required");
				startPinActivity();
			}
		} else {
			handleNextHandler(model);
		}
	}

	@Override
	public void onKeyStored(boolean success, byte[] wrappedKey) {
		// Not needed
	}

	@Override
	public void onKeyRetrieved(boolean success, byte[] wrappedKey) {
		// Not needed
	}

	@Override
	public void onServiceConnected(ComponentName name, TokenService service, PinToken context) {
		// Not needed
	}

	private void startPinActivity() {
		AppLogger.debugWithTag("PBEInit", "Login: start pin activity.");

		// Example: authentication type 1, not destroyed and passcode mode 0 give request code 3; a
		// PBE-based model that fails that test gives 777; any other model keeps 1.
		int PIN_BASED = 1;
		int PBE_BASED = 777;
		int destroy_nowait = 3;
		int request_code = 1;
        if (model.getAuthenticationType() == PIN_BASED && !model.isDestroyed() && (model.getPasscodeMode() == 1 || model.getPasscodeMode() == 0)) {
            request_code = destroy_nowait;
            launcher.launchActivity(request_code, this);
        } else if (model.isPbeBased()) {
            request_code = PBE_BASED;
            launcher.launchActivity(request_code, this);
        } else {
            launcher.launchActivity(request_code, this);
        }
	}

	@Override
	public void onResult(int requestCode, Object result) {
		// Any result, whatever its code or value, continues the chain with the stored model.
		handleNextHandler(model);
	}
}
