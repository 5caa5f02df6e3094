/*
 * Chain step that registers the app through the anchor app when the model asks for it. It first
 * brings up the SDK manager with request code 1, then asks for SSO registration with code 2, and a
 * code-2 result continues the chain. On any error, anchorRegistration decides what happens: when
 * it is true the failure is logged and the chain goes on; when it is false the error goes to the
 * outer callback and the chain stops here.
 */
package com.lanrilor.sdk.context.awsdkcontext.handlers;

import android.content.Context;

import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.util.AppLogger;

public class RegisterByAnchorHandler extends BaseContextHandler implements SdkContextController.ResultCallback {

  private SdkContextController.ResultCallback callback;
  private boolean anchorRegistration;
  private SDKDataModel model;
  private Context context;

  public RegisterByAnchorHandler(final SdkContextController.ResultCallback callback, boolean anchorRegistration,
      final Context context) {
    this.callback = callback;
    this.anchorRegistration = anchorRegistration;
    this.context = context;
  }

  @Override
  public void onError(LanriLorSDKException e) {
    if (anchorRegistration) {
      AppLogger.verboseWithTag("RegisterByAnchorHandler", "SITHRegistration by anchor app failed. Continuing");
      handleNextHandler(model);
    } else {
      callback.onError(e);
    }
  }

  @Override
  public void handle(SDKDataModel model) {
    this.model = model;
      reportProgress(model);

    if (model.shouldRegisterByAnchor()) {
      mSdkContextHelper
          .initSdkManager(1, RegisterByAnchorHandler.this, context);
    } else {
      handleNextHandler(model);
    }
  }

  @Override
  public void onResult(int requestCode, Object data) {
    if (requestCode == 1) {
      try {
        AppLogger.verboseWithTag("RegisterByAnchorHandler",
            "SITHAnchor app initialized. Registering by anchor app.");
        // Called from inside the code-1 result, so registration starts only after the manager is
        // ready. Its result comes back into onResult with code 2.
        mSdkContextHelper.registerSso(2, this);
      } catch (LanriLorSDKException e) {
        onError(e);
      }
    } else if (requestCode == 2) {
      AppLogger.verboseWithTag("RegisterByAnchorHandler", "SITHApp registration by anchor app successful");
      handleNextHandler(model);
    }
  }
}
