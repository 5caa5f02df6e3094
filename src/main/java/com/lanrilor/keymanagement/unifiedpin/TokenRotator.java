/*
 * Brings the unified-PIN token back into effect for one app and reports the outcome through a
 * ResultCallback. requestRotation first registers or unregisters the unified-PIN channels
 * according to the enabled setting. It then picks a path: a PBE model that is not destroyed needs
 * nothing, a destroyed PBE model goes through rotateFromOldToken, and any other model goes through
 * rotateFromV3. Both paths load a token from the cache, waiting up to a policy timeout when it is
 * only stored. When the token can be applied, they register this object and hand the escrow key
 * and token to the token service. The result comes back asynchronously in onKeyStored, which
 * updates the data model flags and calls back.
 */
package com.lanrilor.keymanagement.unifiedpin;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.lanrilor.core.ResourceIdsR;
import com.lanrilor.keymanagement.unifiedpin.storage.PbeKeyStore;
import com.lanrilor.keymanagement.unifiedpin.storage.PinToken;
import com.lanrilor.keymanagement.unifiedpin.storage.TokenCache;
import com.lanrilor.keymanagement.unifiedpin.storage.TokenCrypto;
import com.lanrilor.keymanagement.unifiedpin.token.TokenService;
import com.lanrilor.keymanagement.unifiedpin.token.UnifiedPinComponents;
import com.lanrilor.login.session.LoginSessionManager;
import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.NotificationChannelHelper;
import com.lanrilor.sdk.SDKStatusCode;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.sdk.p2p.ChannelRegistry;
import com.lanrilor.sdk.p2p.SDKP2PContext;
import com.lanrilor.sdk.p2p.TimeoutPolicy;
import com.lanrilor.sdk.p2p.TimeoutPolicyProvider;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.ArrayUtils;
import com.lanrilor.util.NotificationUtils;

import java.util.Random;
import java.util.concurrent.TimeUnit;

public class TokenRotator implements TokenService.Listener {

	/**
	 * Always the application context, which the casts to UnifiedPinComponents, LaunchConfig and
	 * ChannelRegistry rely on.
	 */
	private Context context;
	private SDKDataModel dataModel;
	private SdkContextController.ResultCallback callback;

	public TokenRotator(Context context, SDKDataModel dataModel, SdkContextController.ResultCallback result) {
		this.context = context.getApplicationContext();
		this.dataModel = dataModel;
		// A null callback is replaced by one that only logs errors, so every path can call the
		// callback without a null check.
		if (result != null) {
			callback = result;
		} else {
			callback = new SdkContextController.ResultCallback() {
                
				@Override
				public void onResult(int requestCode, Object result) {
					// No-op
				}

                @Override
                public void onError(LanriLorSDKException e) {
                    AppLogger.errorWithTagAndThrowable("TokenRotation", "An issue has occurred with token rotation", e);
                }
            };
		}
	}

	/**
	 * Builds the notification shown for a token rotation.
	 *
	 * @param notifyText - the message to show
	 * @return customized notification
	 */
	private Notification buildNotification(String notifyText) {
		SdkContextController.LaunchConfig launchConfig = (SdkContextController.LaunchConfig) context.getApplicationContext();
		// Request code 0 with FLAG_UPDATE_CURRENT means repeated rotation notifications share one
		// pending intent that opens the setup screen.
		PendingIntent setupPendingIntent = PendingIntent.getActivities(context, 0, new Intent[]{launchConfig.getSetupIntent()}, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "sdk_framework_sso");
		NotificationUtils.INSTANCE.applyNotificationStyle(notificationBuilder, context);
		// Auto-cancel dismisses this notification when it is tapped, unlike the ongoing
		// input-required one.
		notificationBuilder.setContentTitle(context.getString(ResourceIdsR.rotationNotificationTitle))
				.setContentText(notifyText)
				.setContentIntent(setupPendingIntent)
				.setAutoCancel(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannelHelper notificationChannelHelper = new NotificationChannelHelper(context);
			notificationChannelHelper.createChannel(
					"sdk_framework_sso",
					context.getString(ResourceIdsR.ssoChannelName),
					context.getString(ResourceIdsR.ssoChannelDescription),
					NotificationManager.IMPORTANCE_DEFAULT);
		}
		return notificationBuilder.build();
	}

	private PinToken getToken() {
		// The in-memory cache is checked first; on a miss, retrieveToken runs, and the blocking
		// getToken follows only if a stored token exists.
		TokenCache tokenCache = ((UnifiedPinComponents) context).getNotifier();
		PinToken token = tokenCache.getCachedToken();
		if (token == null) {
			tokenCache.retrieveToken();
			if (tokenCache.hasStoredToken()) {
				try {
					TimeoutPolicy timeoutPolicy = TimeoutPolicyProvider.getPolicy(context);
					String targetId = ((UnifiedPinComponents) context).getTokenService().getId();
					// Timeout and unit come from the policy for this token service's id, which
					// bounds how long this thread waits.
					int timeout = timeoutPolicy.getTimeout(targetId);
					TimeUnit timeUnit = timeoutPolicy.getTimeUnit(targetId);
					token = tokenCache.getToken(timeout, timeUnit);
				} catch (InterruptedException e) {
					// An interrupted wait is logged and leaves the token null, which callers treat
					// as no token.
					AppLogger.errorWithTagAndThrowable("PBEStorage", "Token retrieval from storage failed", e);
				}
			}
		}
		return token;
	}

	private void registerChannel(boolean active) {
		AppLogger.debugWithTag("PBERotate", "PBE: registerChannel called" + active);
		if (active) {
			SDKP2PContext.registerUnifiedPinChannels(context);
		} else {
			// Disabling also marks unified PIN as not applied before the channels are
			// unregistered.
			dataModel.setUnifiedPinApplied(false);
			SDKP2PContext.unregisterUnifiedPinChannels(context);
		}
	}

	/**
	 * Used when the PBE key was destroyed. A pending token is reported as an error. A missing
	 * escrow key resets the SDK context and restarts at the splash screen.
	 * Otherwise the result arrives through onKeyStored.
	 */
	private void rotateFromOldToken() {
		PinToken token = getToken();
		if (token != null) {
			if (!token.isRs1Zero()) {
				byte[] wrappedKey = PbeKeyStore.loadEscrowKey(context);
				if (ArrayUtils.isEmpty(wrappedKey)) {
					// No callback is made on this path; the global SDK context is cleared and the
					// splash screen restarts the flow.
					SdkContextHolder.clearInstance();
					AppLogger.errorWithTag("PBERotate", "PBE: Fail to get the Passcode, restart the launcher activity");
					LoginSessionManager.startSplash(context);
				} else {
					// The rotating message is shown, and this object is registered before
					// applyToken so that the onKeyStored result is not missed.
					showRotationNotification(true);
					((UnifiedPinComponents) context).getTokenService().registerListener(this);
					((UnifiedPinComponents) context).getTokenService().applyToken(wrappedKey, token);
				}
			} else {
				AppLogger.errorWithTag("PBERotate", "PBE: Need to init other app firstly to get the token.");
				callback.onError(new LanriLorSDKException(SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION));
			}
		} else {
			// No token from any app: rotation is dropped, the pending flag is cleared and unified
			// PIN is marked applied from the enabled setting before reporting success.
			AppLogger.debugWithTag("PBERotate", "PBE: rotateFromOldToken: rotateFromV3: token is null: " + (token == null));
			showRotationNotification(false);
			dataModel.setRotationPending(false);
			dataModel.setUnifiedPinApplied(dataModel.isUnifiedPinEnabled());
			callback.onResult(10, null);
		}
	}

	private void rotateFromV3() {
		PinToken token = getToken();
		AppLogger.debugWithTag("PBERotate", "PBE: rotateFromV3 " + (token != null ? token.isComplete() : null));
		TokenCrypto tokenCrypto = ((UnifiedPinComponents) context).getPinStore();
		// There is nothing to apply when no token was found or the PIN store key is already ready.
		// Unlike rotateFromOldToken, this success path leaves the rotation pending flag untouched.
		if (token == null || tokenCrypto.isKeyReady()) {
			AppLogger.debugWithTag("PBERotate", "PBE: rotateFromV3: rotateFromV3: token is null: " + (token == null));
			dataModel.setUnifiedPinApplied(dataModel.isUnifiedPinEnabled());
			callback.onResult(10, null);
		} else {
			if (!token.isRs1Zero()) {
				((UnifiedPinComponents) context).getTokenService().registerListener(this);
				((UnifiedPinComponents) context).getTokenService().applyToken(PbeKeyStore.loadEscrowKey(context), token);
			} else {
				AppLogger.errorWithTag("PBERotate", "PBE: Need to init other app firstly to get the token.");
				callback.onError(new LanriLorSDKException(SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION));
			}
		}
	}

	private void showRotationNotification(boolean displayToast) {
		// Runs only when the context is a ChannelRegistry with entries and the data model enables
		// rotation notifications.
		if (context instanceof ChannelRegistry && !((ChannelRegistry) context).isEmpty()) {
			if (dataModel.isRotationNotificationEnabled()) {
				String text;
				// The flag picks the text, not whether a toast appears: false gives the
				// token-unavailable message and true the rotating message; the toast and
				// notification show in both cases.
				if (!displayToast) {
					text = context.getString(ResourceIdsR.tokenUnavailableMessage);
				} else {
					text = context.getString(ResourceIdsR.tokenRotatingMessage);
				}
				Toast.makeText(context, text, Toast.LENGTH_LONG).show();
				//build the notification for the PBE state
				NotificationManager notificationMananger = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// Each call draws a new id from 0 to 19999, so a new notification is usually
				// posted alongside earlier ones rather than replacing them.
				notificationMananger.notify(new Random().nextInt(20000), buildNotification(text));
			}
		}
	}

	/**
	 * Unregisters this listener in both outcomes. On success it clears the pending flag and sets
	 * applied from the enabled setting.
	 */
	@Override
	public void onKeyStored(boolean success, byte[] wrappedKey) {
		((UnifiedPinComponents) context).getTokenService().unregisterListener(this);
		if (success) {
			dataModel.setRotationPending(false);
			dataModel.setUnifiedPinApplied(dataModel.isUnifiedPinEnabled());
			callback.onResult(10, null);
		} else {
			// On failure the rotation pending flag stays set and a rotation failure status is
			// reported.
			callback.onError(new LanriLorSDKException(SDKStatusCode.SDK_INIT_ROTATION_FAILURE));
		}
	}

	@Override
	public void onEscrowStateChanged(boolean caEscrowed) {
		// No-op
	}

	@Override
	public void onKeyRetrieved(boolean success, byte[] wrappedKey) {
		// No-op
	}

	@Override
	public void onServiceConnected(ComponentName name, TokenService service, PinToken context) {
		// No-op
	}

	public void requestRotation() {
		// Channel registration runs before the branch, so it happens on every path, including the
		// one that does nothing else.
		registerChannel(dataModel.isUnifiedPinEnabled());
		if (dataModel.isPbeBased()) {
			boolean isDestroyed = dataModel.isDestroyed();
			if (isDestroyed) {
				AppLogger.debugWithTag("PBERotate", "SITH PBE: requestForRotate called");
				rotateFromOldToken();
			} else {
				// not destroyed
				AppLogger.debugWithTag("PBERotate", "SITH PBE: rotation not needed");
				// Request code 10 is the one used on every success path in this class.
				callback.onResult(10, null);
			}
		} else {
			AppLogger.debugWithTag("PBERotate", "PBE: requestTokenFromChannel called");
			rotateFromV3();
		}
	}
}
