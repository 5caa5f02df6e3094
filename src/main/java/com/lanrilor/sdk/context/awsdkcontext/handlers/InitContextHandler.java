/*
 * Chain step that initializes the SDK context when it is needed. It calls initializeAsync with
 * request code 1 if the model says a context init is required or the init state is 0; otherwise it
 * goes straight to the next step. Success continues the chain, while an error goes to the outer
 * callback and the chain stops here.
 */
package com.lanrilor.sdk.context.awsdkcontext.handlers;

import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.util.AppLogger;

public class InitContextHandler extends BaseContextHandler
    implements SdkContextController.ResultCallback {

  private SdkContextController.ContextProvider initializer;
  private SdkContextController.ResultCallback callback;
  private SDKDataModel model;

  public InitContextHandler(final SdkContextController.ContextProvider initializer, final SdkContextController.ResultCallback callback) {
    this.initializer = initializer;
    this.callback = callback;
  }

  @Override
  public void onError(LanriLorSDKException e) {
    callback.onError(e);
  }

  @Override
  public void handle(SDKDataModel model) {
    this.model = model;
      reportProgress(model);

    if (model.isContextInitRequired(initializer.getContext()) || model.getInitState() == 0) {
      mSdkContextHelper.initializeAsync(initializer, 1, this);
    } else {
      handleNextHandler(model);
    }
  }

  @Override
  public void onResult(int token, Object lock) {
    AppLogger.debugWithTag("InitContextHandler", "Login: Initialize SDK Context success.");
    handleNextHandler(model);
  }
}
