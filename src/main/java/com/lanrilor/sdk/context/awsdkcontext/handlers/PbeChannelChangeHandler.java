/*
 * Chain step that looks for a unified-pin token shared by another app before authentication. It
 * acts only when the model is not authenticated, unified pin is enabled, the PBE channel is in use
 * and the authentication type is not 0. It then registers the unified-pin channels and waits in
 * the background for a token, using the timeout policy for the token service's id. A usable token
 * is cached and the chain continues. A token that needs another app's set-up launches an activity
 * instead, and resume repeats the check when control returns.
 */
package com.lanrilor.sdk.context.awsdkcontext.handlers;

import android.content.Context;

import com.lanrilor.keymanagement.unifiedpin.storage.PinToken;
import com.lanrilor.keymanagement.unifiedpin.token.TokenService;
import com.lanrilor.keymanagement.unifiedpin.token.UnifiedPinComponents;
import com.lanrilor.login.SdkLoginSettings;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.handlers.discovery.UiHandler;
import com.lanrilor.sdk.context.awsdkcontext.chain.SsoRegistration;
import com.lanrilor.sdk.p2p.SDKP2PContext;
import com.lanrilor.sdk.p2p.TimeoutPolicy;
import com.lanrilor.sdk.p2p.TimeoutPolicyProvider;
import com.lanrilor.util.AppLogger;

import app.taskqueue.BackgroundTasks;

public class PbeChannelChangeHandler extends UiHandler {

  private Context context;

  public PbeChannelChangeHandler(
      final UiHandler.Launcher launcher, final SsoRegistration.SsoRegistrationHost host) {
    super(launcher);
    this.context = host.getContext();
  }

  @Override
  public void handle(SDKDataModel model) {
    this.model = model;
      reportProgress(model);

    if (model.isAuthenticated() ||
        !model.isUnifiedPinEnabled() ||
        !model.usesPbeChannel() ||
        model.getAuthenticationType() == 0) {
      handleNextHandler(model);
    } else {
      AppLogger.debugWithTag("PBEChannelChange",
          "SITHPBEChannelChange" + "request token to check if there is an token exists");
      SDKP2PContext.registerUnifiedPinChannels(context);
      startTokenCheck();
    }
  }

  /**
   * Any exception during the wait becomes a null token, so a failure continues the chain in the
   * same way as finding no token.
   */
  private void startTokenCheck() {
    BackgroundTasks
        .submit(() -> {
          try {
            return fetchCurrentToken();
          } catch (Exception e) {
            AppLogger.debugWithTag("PBEChannelChange", "token check failed: " + e);
            return null;
          }
        })
        .thenAccept(this::handleTokenResult);
  }

  private PinToken fetchCurrentToken() throws Exception {
    TokenService service = ((UnifiedPinComponents) context).getTokenService();
    TimeoutPolicy policy = TimeoutPolicyProvider.getPolicy(context);
    // The timeout, time unit and retry count all come from the policy for this service id.
    String id = service.getId();

    return service
        .awaitTokenReady(policy.getTimeout(id), policy.getTimeUnit(id), policy.getRetryCount(id));
  }

  void handleTokenResult(PinToken pinToken) {
    if (pinToken == null) {
      AppLogger.debugWithTag("PBEChannelChange", "SITH token is null.");
      handleNextHandler(model);
    } else {
      AppLogger.debugWithTag("PBEChannelChange", "Token result validity: " + pinToken.isComplete());
      // A token is accepted when rs1 is present and the token is either incomplete or has a
      // passcode set. For example, a complete token with rs1 present and no passcode set goes to
      // launchAppInit, and so does any token whose rs1 is empty.
      if (!pinToken.isRs1Empty() && (!pinToken.isComplete() || pinToken.getMetadata().isPasscodeSet)) {
        if (context instanceof UnifiedPinComponents) {
          ((UnifiedPinComponents) context).getNotifier().setCachedToken(pinToken);
        }

        handleNextHandler(model);
      } else {
        AppLogger.debugWithTag("PBEChannelChange",
            "handleTokenResult: get a token without rs1, app will trigger other app's UI for init");
        launchAppInit(pinToken);
      }
    }
  }

  @Override
  public void resume() {
    startTokenCheck();
  }

  private void launchAppInit(PinToken token) {
    SdkLoginSettings config = SdkLoginSettings.getInstance(token, SdkContextHolder.getInstance().getSettings(), context);
    int authType = config
        .getAuthType();

    AppLogger.debugWithTag("PBEChannelChange",
        "SITHPBE: start other app init activity for getting the full token");
    // Login settings are built from the token. Auth type 1 picks activity 9 and any other type
    // picks activity 8; both activities receive the token's metadata.
    if (authType == 1) {
      launcher.launchActivityWithData(9, this,
          token.getMetadata());
    } else {
      launcher.launchActivityWithData(8, this,
          token.getMetadata());
    }
  }
}
