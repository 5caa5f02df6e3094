/*
 * Chain step that sets up the SDK context from an escrowed key, or checks that key, before later
 * steps run. When the model needs authentication it just passes on. Otherwise the holder's state
 * picks one of three paths: from IDLE the key is fetched, decrypted and used to initialize the
 * context; when useEscrowKey is set the key is only read and test-decrypted; in any other case
 * ensureEscrowKey runs directly. The context is cast to UnifiedPinComponents to get the key
 * manager, pin store and token service, so it must implement that type. Failures in the background
 * tasks and in pin registration go to the outer callback instead of continuing the chain.
 */
package com.lanrilor.sdk.context.awsdkcontext.handlers;

import android.content.ComponentName;
import android.content.Context;
import android.util.Base64;

import com.lanrilor.keymanagement.unifiedpin.storage.PbeKeyStore;
import com.lanrilor.keymanagement.unifiedpin.storage.PinToken;
import com.lanrilor.keymanagement.unifiedpin.token.TokenService;
import com.lanrilor.keymanagement.unifiedpin.token.UnifiedPinComponents;
import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.SDKStatusCode;
import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.sdk.context.SDKContextException;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.util.AppLogger;

import app.taskqueue.ComplianceLogger;
import app.taskqueue.BackgroundTasks;

public class InitWithEscrowKeyHandler extends BaseContextHandler {

  private boolean useEscrowKey;
  private SDKDataModel model;
  private SdkContextController.AuthRequest request;
  private SdkContextController.ResultCallback callback;

  public InitWithEscrowKeyHandler(final Context context, final SdkContextController.ResultCallback callback, boolean useEscrowKey,
      SdkContextController.AuthRequest authRequest) {
    this.callback = callback;
    this.context = context;
    this.request = authRequest;
    this.useEscrowKey = useEscrowKey;
  }

  @Override
  public void handle(SDKDataModel model) {
    this.model = model;
      reportProgress(model);
    if (needsAuthentication(model)) {
      handleNextHandler(model);
    } else {
      // The state is read from the shared holder, so the path taken depends on global state as
      // well as on the model.
      SDKContext.State state = SdkContextHolder.getInstance().getState();

      if (state == SDKContext.State.IDLE) {
        requestEscrowKey();
      } else if (useEscrowKey) {
        verifyEscrowKey();
      } else {
        ensureEscrowKey();
      }
    }
  }

  /**
   * Runs fetchEscrowKey off the calling thread. On success the still-encoded key is stored in the
   * model under init_escrow_key and saved, and only then does ensureEscrowKey run. A decryption
   * error is reported as SDK_INITIALIZE_FAILED_UNKNOWN_FORMAT; any other error is reported as
   * SDK_CONTEXT_NOT_ABLE_TO_INITIALIZE.
   */
  private void requestEscrowKey() {
    BackgroundTasks
        .submit(this::fetchEscrowKey)
        .addCallback(new ComplianceLogger<String>() {
          @Override
          public void onSuccess(String escrowKey) {
            model.putString("init_escrow_key", escrowKey);
            model.save();
            ensureEscrowKey();
          }

          @Override
          public void onFailure(Exception e) {
            if (e instanceof SDKContextException && SDKContextException.SDKErrorCode.SDK_DECRYPTION_FAILED
                .equals(((SDKContextException) e).getErrorCode())) {
              callback.onError(new LanriLorSDKException(
                  SDKStatusCode.SDK_INITIALIZE_FAILED_UNKNOWN_FORMAT));
            } else {
              callback.onError(new LanriLorSDKException(
                  SDKStatusCode.SDK_CONTEXT_NOT_ABLE_TO_INITIALIZE));
            }
          }
        });
  }

  /**
   * Gets the Base64 key from the escrow manager, decodes it, decrypts it with the pin store and
   * initializes the holder with the decrypted bytes. The returned string is the encoded key, not
   * the decrypted bytes.
   */
  private String fetchEscrowKey() throws Exception {
    String escrowKey = ((UnifiedPinComponents) context).getEscrowKeyManager().fetchEscrowedKey(context, model.getEscrowConfig());

    byte[] escrow =
        ((UnifiedPinComponents) context).getPinStore().decrypt(Base64.decode(escrowKey, Base64.DEFAULT));
    SdkContextHolder.getInstance().initWithKey(context, escrow);
    return escrowKey;
  }

  private String readEscrowKey() throws Exception {
    // Only reads the escrow key; decryption happens in verifyEscrowKey()
    return ((UnifiedPinComponents) context).getEscrowKeyManager().fetchEscrowedKey(context, model.getEscrowConfig());
  }

  /**
   * Reads the key in the background and only checks that it decrypts; nothing is stored and
   * nothing is initialized. A null key or a null decryption result is routed into onFailure, which
   * reports SDK_FORGOT_PASSCODE_FAILED.
   */
  private void verifyEscrowKey() {
    BackgroundTasks
        .submit(this::readEscrowKey)
        .addCallback(new ComplianceLogger<String>() {
          @Override
          public void onSuccess(String escrowKey) {
            if (escrowKey == null) {
              onFailure(new Exception("Escrow key is null, can't decrypt!"));
            } else {
              byte[] privateData = ((UnifiedPinComponents) context).getPinStore()
                  .decrypt(Base64.decode(escrowKey, Base64.DEFAULT));
              if (privateData != null) {
                handleNextHandler(model);
              } else {
                onFailure(new Exception("Cannot decrypt from key using escrow"));
              }
            }
          }

          @Override
          public void onFailure(Exception e) {
            AppLogger.errorWithTagAndThrowable("InitWithEscrowKeyhandle",
                "Escrow key verification failed", e);
            callback.onError(
                new LanriLorSDKException(SDKStatusCode.SDK_FORGOT_PASSCODE_FAILED));
          }
        });
  }

  /**
   * Under policy mode 2, if encrypting the username with the pin store returns null, a device pin
   * is registered using the locally stored escrow key. In every other case the chain continues.
   */
  private void ensureEscrowKey() {
    byte[] escrow = PbeKeyStore.loadEscrowKey(context);
    if (model.getLoginSettings().getPolicies().getMode() == 2 &&
        ((UnifiedPinComponents) context).getPinStore().encrypt(request.getConfig().getUsername().getBytes()) == null) {
      registerDevicePin(escrow);
    } else {
      handleNextHandler(model);
    }
  }

  /**
   * The listener is registered before saveEscrowKeys is called, so it is in place for the
   * onKeyStored answer. On that answer the listener removes itself and then either continues the
   * chain or reports SDK_CONTEXT_NOT_ABLE_TO_INITIALIZE. The other listener callbacks do nothing.
   */
  private void registerDevicePin(final byte[] escrow) {
    ((UnifiedPinComponents) context).getTokenService()
        .registerListener(new TokenService.Listener() {
          @Override
          public void onServiceConnected(ComponentName componentName,
              TokenService service,
              PinToken pinToken) {

          }

          @Override
          public void onKeyStored(boolean success, byte[] devicePin) {
            ((UnifiedPinComponents) context).getTokenService().unregisterListener(this);
            if (success) {
              handleNextHandler(model);
            } else {
              callback.onError(new LanriLorSDKException(
                  SDKStatusCode.SDK_CONTEXT_NOT_ABLE_TO_INITIALIZE));
            }
          }

          @Override
          public void onKeyRetrieved(boolean success, byte[] passcode) {

          }

          @Override
          public void onEscrowStateChanged(boolean state) {

          }
        });
    ((UnifiedPinComponents) context).getTokenService().saveEscrowKeys(escrow, request.getConfig().getUsername().getBytes(), model.encode(request.getConfig().getPassword(), 2));
  }

}
