/*
 * Chain step that builds a TokenRotator for the current model and asks it for a rotation. The
 * rotator's success continues the chain with the same model, and its error goes to the outer
 * callback. No rotator is kept between calls, because each handle builds its own.
 */
package com.lanrilor.sdk.context.awsdkcontext.handlers;

import android.content.Context;

import com.lanrilor.keymanagement.unifiedpin.TokenRotator;
import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.sdk.context.awsdkcontext.chain.SsoRegistration;

/**
 * Chain step that hands the work to TokenRotator; the chain continues only when it calls
 * onResult.
 */
public class UnifiedPinHandler extends BaseContextHandler {

  private Context context;
  private SdkContextController.ResultCallback callback;

  public UnifiedPinHandler(final SsoRegistration.SsoRegistrationHost host, final SdkContextController.ResultCallback callback) {
    this.context = host.getContext();
    this.callback = callback;
  }

  @Override
  public void handle(final SDKDataModel model) {
      reportProgress(model);
    // The callback captures the model passed in here, which is why that parameter is final.
    TokenRotator unifiedPinModel = new TokenRotator(context, model, new SdkContextController.ResultCallback() {
      @Override
      public void onError(LanriLorSDKException exception) {
        callback.onError(exception);
      }

      @Override
      public void onResult(int requestId, Object response) {
        handleNextHandler(model);
      }
    });

    unifiedPinModel.requestRotation();
  }
}
