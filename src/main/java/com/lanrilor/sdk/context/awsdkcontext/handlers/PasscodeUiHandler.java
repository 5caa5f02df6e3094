/*
 * Chain step that decides whether the user must see an authentication screen. It passes on if the
 * model is already authenticated, if the authentication type is 0, or if a cached pin token
 * exists. Otherwise it launches activity 3 for type 1, or activity 1 for any other type, and
 * passes itself to the launcher.
 */
package com.lanrilor.sdk.context.awsdkcontext.handlers;

import android.content.Context;

import com.lanrilor.keymanagement.unifiedpin.storage.PinToken;
import com.lanrilor.keymanagement.unifiedpin.token.UnifiedPinComponents;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.handlers.discovery.UiHandler;
import com.lanrilor.sdk.context.awsdkcontext.chain.SdkContextListener;
import com.lanrilor.util.AppLogger;

public class PasscodeUiHandler extends UiHandler {

  private Context context;

  public PasscodeUiHandler(final UiHandler.Launcher launcher,
      final SdkContextListener host) {
    super(launcher);
    // Keeps the application context, which handle casts to UnifiedPinComponents, so the
    // application object must implement that type.
    this.context = host.getContext().getApplicationContext();
  }

  @Override
  public void handle(SDKDataModel model) {
    this.model = model;
      reportProgress(model);
    PinToken pinToken = ((UnifiedPinComponents) this.context).getNotifier().getCachedToken();
    AppLogger.debugWithTag("PasscodeUiHandler", "SITHLogin: Initializing passcode handler.");

    if (model.isAuthenticated() ||
        model.getAuthenticationType() == 0 ||
        pinToken != null) {
      // On the pass-through path, a user who is verified but not yet authenticated, with type 2,
      // is marked authenticated before the chain moves on.
      if (!model.isAuthenticated() && model.isUserVerified() &&
          model.getAuthenticationType() == 2) {
        AppLogger.debugWithTag("PasscodeUiHandler", "SITHLogin: User is authenticated.");
        model.setAuthenticated(true, true);
      }
      handleNextHandler(model);
    } else {
      AppLogger.debugWithTag("PasscodeUiHandler", "SITHLogin: start authentication activity.");
      if (model.getAuthenticationType() == 1) {
        AppLogger.debugWithTag("PasscodeUiHandler", "Login: start passcode activity.");
        launcher.launchActivity(3, this);
      } else {
        launcher.launchActivity(1, this);
      }
    }
  }
}
