/*
 * Implements a peer-to-peer channel that takes PIN tokens from peers and, when a token is new and
 * does not already unlock the local pin store, rotates the key with it. Incoming bundles pass
 * shouldAccept, then storeData, which sets a persisted rotate flag before calling
 * rotateInBackground. That method registers a token service listener, applies the token with the
 * stored escrow key or a key computed from the token, and waits for the listener's result, which
 * clears the flag on success.
 */
package com.lanrilor.keymanagement.unifiedpin;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.lanrilor.keymanagement.unifiedpin.storage.PbeKeyStore;
import com.lanrilor.keymanagement.unifiedpin.storage.PinToken;
import com.lanrilor.keymanagement.unifiedpin.storage.TokenBundles;
import com.lanrilor.keymanagement.unifiedpin.token.EscrowChannel;
import com.lanrilor.keymanagement.unifiedpin.token.TokenService;
import com.lanrilor.keymanagement.unifiedpin.token.UnifiedPinComponents;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.p2p.AbstractP2PChannel;
import com.lanrilor.util.AppLogger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class UnifiedPinChangeChannel extends AbstractP2PChannel implements EscrowChannel {

    private Context context;
    /**
     * Application context cast to the pin components; the constructor throws ClassCastException if
     * the application does not implement UnifiedPinComponents.
     */
    private final UnifiedPinComponents unifiedPinContext;

    public UnifiedPinChangeChannel(Context context, Looper looper) {
        super(context, looper);
        this.context = context;
        unifiedPinContext = (UnifiedPinComponents) context.getApplicationContext();
    }

    public static String buildChannelId(Context context) {
        String host = getPreferences(context).getString("host", "").toLowerCase();
        if (!host.startsWith("http") && !host.startsWith("https"))
            host = "https://" + host;
        StringBuilder sb = new StringBuilder()
                .append(TextUtils.isEmpty(host) ? "" : Uri.parse(host).getHost())
                .append(getPreferences(context).getString("groupId", ""))
                .append("unifiedpin_change_passcode");
        return sb.toString();
    }

    /**
     * Returns the token bundle held by the token service, waiting up to the given time for it,
     * or null if it could not be read.
     */
    private Bundle getLocalDataBundle(int waitAmount, TimeUnit timeUnit) {
        // Any exception from the token service is logged and turned into null, so getLocalBundle
        // never throws its declared InterruptedException.
        UnifiedPinComponents pinContext = (UnifiedPinComponents)context;
        try {
            return pinContext.getTokenService().getLocalBundle(waitAmount, timeUnit);
        } catch (Exception e) {
            AppLogger.debugWithTag("PBEChannelChange", "error " + e.getMessage());
            return null;
        }
    }

    /**
     * Blocks the calling thread for up to 60 seconds until the token service reports the key
     * stored; a null token or one with an empty rs1 part is skipped, so no rotation runs and the
     * flag is left unchanged.
     */
    private void rotateInBackground(final PinToken token) {
        AppLogger.debugWithTag("PBERotate", "rotateInBackgroundWhileAppRunning token " + (token!=null ? token.isComplete() :null));

        if (token!=null && !token.isRs1Empty()) {
            // The listener is registered before applyToken is called, so it is in place when the
            // result arrives, and the latch lets this thread wait for that callback.
            final CountDownLatch latch = new CountDownLatch(1);
            ((UnifiedPinComponents) context).getTokenService().registerListener(new TokenService.Listener() {

                @Override
                public void onServiceConnected(ComponentName service, TokenService tokenService, PinToken token) {
                }

                @Override
                public void onEscrowStateChanged(boolean isActive) {
                }

                @Override
                public void onKeyStored(boolean success, byte[] passcode) {
                    ((UnifiedPinComponents) context).getTokenService().unregisterListener(this);

                    AppLogger.debugWithTag("PBERotate", "background onRotationComplete completed " + success);
                    if (success)
                        setFlagForRotate(false);
                    latch.countDown();
                }

                @Override
                public void onKeyRetrieved(boolean success, byte[] passcode) {
                }
            });

            byte[] oldTokenKey;
            // A stored escrow key takes precedence; without one, the old key is derived from the
            // token by the pin store's computeDkSalt.
            byte[] escrowKey = PbeKeyStore.loadEscrowKey(context);
            if (escrowKey!=null) {
                AppLogger.debugWithTag("PBERotate", "Starting background rotation oldPasscode using InitSettings ");
                ((UnifiedPinComponents) context).getTokenService().applyToken(escrowKey, token);
            } else {
                oldTokenKey = ((UnifiedPinComponents) context).getPinStore().computeDkSalt(token);

                AppLogger.debugWithTag("PBERotate", "Starting background rotation oldPasscode using token from channel oldTokenKey: " + (oldTokenKey != null));
                ((UnifiedPinComponents) context).getTokenService().applyToken(oldTokenKey, token);
            }
            try {
                // On timeout or interruption the method returns with the flag still set, but the
                // listener stays registered, so a later successful onKeyStored can still clear it.
                if (!latch.await(60, TimeUnit.SECONDS)) {
                    AppLogger.errorWithTag("PBERotate", "could not set flag for rotate - timeout");
                }
            } catch (InterruptedException e) {
                AppLogger.errorWithTagAndThrowable("PBERotate", "could not set flag for rotate", e);
            }
        }
    }

    @Override
    protected boolean shouldAccept(Bundle value, Bundle oldValue) {
        PinToken newToken = TokenBundles.fromBundle(value);

        PinToken oldToken = TokenBundles.fromBundle(oldValue);
        AppLogger.debugWithTag("PBEChannelChange", "oldToken is " + (oldToken != null));

        if (newToken == null)
            return false;

        // if it is an existing channel, and has received the same token, do not accept.
        if (oldToken!=null && oldToken.isSameAs(newToken))
            return false;


        return true;
    }

    @SuppressLint("CommitPrefEdits")
    public void setFlagForRotate(boolean flag) {
        AppLogger.debugWithTag("PBEStorage", "setFlagForRotate " + flag);
        // commit writes synchronously, so the flag is stored before rotateInBackground begins.
        SdkContextHolder.getInstance().getSharedPreferences().edit().putBoolean("unifiedPinRotateKey", flag).commit();
    }

    @Override
    public String getId() {
        // Recomputed from preferences on each call, so the id follows changes to the stored host
        // or group id.
        return buildChannelId(context);
    }

    @Override
    public String getName() {
        return "DefaultTokenChangeChannel";
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    /**
     * Will return null or the token stored in local storage
     */
    @Override
    public Bundle getLocalBundle(int waitAmount, TimeUnit timeUnit) throws InterruptedException {
        AppLogger.debugWithTag("PBEChannelChange", "Change channel getLocalData read value from AM");
        return getLocalDataBundle(waitAmount, timeUnit);
    }

    /**
     * Accepts a token received on the channel, clears the stored token, flags a rotation
     * and runs it in the background.
     *
     * @param bundle to store; a null bundle is rejected.
     */
    @Override
    public boolean storeData(Bundle bundle) {
        if (bundle == null)
            return false;

        PinToken pinToken = TokenBundles.fromBundle(bundle);

        // Ignore a token that already unlocks the local pin store while the key is ready or the token has no rs1 part
        if (pinToken.unlock(unifiedPinContext.getPinStore(), true) && (unifiedPinContext.getPinStore().isKeyReady() || pinToken.isRs1Empty())) {
            return false;
        }

        // The method reports acceptance even when rotateInBackground skips a token or times out.
        unifiedPinContext.getNotifier().clearToken();

        setFlagForRotate(true);
        rotateInBackground(pinToken);
        return true;
    }

}
