/*
 * Bridges an SDK context request to the splash view. startVerification marks the view busy and
 * asks SdkContextController for the server status, with this presenter as the callback; onResult
 * or onError later clears the busy state and forwards the outcome. The view is held weakly, so a
 * collected view silently drops every update and also keeps the request from starting.
 */
package com.lanrilor.login.ui.presenter;

import android.content.Context;
import android.util.Pair;

import com.lanrilor.login.ui.activity.SplashEventListener;
import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController.ResultCallback;

import java.lang.ref.WeakReference;

/**
 * Presenter for the splash screen that passes the results of the SDK
 * context request on to its view.
 */
public class PasscodeCallbackPresenter extends SDKAuthBasePresenter implements
		ResultCallback {
	private WeakReference<SplashEventListener> activityRef;
	private String resultValue;
	private boolean authenticated = false;

	public PasscodeCallbackPresenter(Context context, SplashEventListener view) {
		super(context);
		activityRef = new WeakReference<SplashEventListener>(view);
	}

	@Override
	public void onResult(int callbackType, Object info) {
		@SuppressWarnings("unchecked")
		Pair<Integer, Object> resultSet = (Pair<Integer, Object>) info;
		int errorCode = resultSet.first;
		// Code 3 sets the authenticated flag, which nothing in this class resets; code 4 keeps the
		// second element as the result string for getResultValue.
		if (errorCode == 3) {
			authenticated = true;
		} else if (errorCode == 4) {
			resultValue = (String) resultSet.second;
		}
		notifyView(errorCode);
	}

	private void notifyView(final int error) {
		SplashEventListener view = activityRef.get();
		if (view != null) {
			view.onStepChanged(error);
			view.onBusyChanged(false);
		}
	}

	@Override
	public void onError(final LanriLorSDKException e) {
		SplashEventListener view = activityRef.get();
		if (view != null) {
			view.onBusyChanged(false);
			view.onLoginError(e);
		}
	}

	/**
	 * Marks the view busy and starts the SDK context request.
	 */
	public void startVerification() {
		SplashEventListener view = activityRef.get();
		if (view != null) {
			view.onBusyChanged(true);
			SdkContextController controller = new SdkContextController();
			controller.fetchServerStatus(1, this);
		}
	}

	public String getResultValue() {
		return resultValue;
	}

	public boolean isPasscodeEnabled() {
		return getDataModel().isSsoEnabled();
	}

	public boolean isAuthenticatedResult() {
		return authenticated;
	}

}
