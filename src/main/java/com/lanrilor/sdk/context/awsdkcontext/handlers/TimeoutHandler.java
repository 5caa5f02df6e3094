/*
 * Chain step that asks the shared helper to accept the EULA with the configured delay and
 * continues when any result arrives. A failure, whether thrown while sending the request or
 * reported back later, goes to the outer callback and the chain stops.
 */
package com.lanrilor.sdk.context.awsdkcontext.handlers;

import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;

public class TimeoutHandler extends BaseContextHandler implements SdkContextController.ResultCallback {

  private SdkContextController.ResultCallback callback;
  /**
   * Passed unchanged to acceptEula; the constructor always replaces the default of 0.
   */
  private long delayMillis = 0;
  private SDKDataModel model;

  public TimeoutHandler(SdkContextController.ResultCallback callback, long delayMillis) {
    this.callback = callback;
    this.delayMillis = delayMillis;
  }

  @Override
  public void onError(LanriLorSDKException e) {
    //Stop further processing due to failures
    callback.onError(e);
  }

  @Override
  public void handle(SDKDataModel model) {
    this.model = model;
    try {
      mSdkContextHelper.acceptEula(0, delayMillis, this);
    } catch (LanriLorSDKException e) {
      onError(e);
    }
  }

  @Override
  public void onResult(int requestCode, Object data) {
    this.handleNextHandler(model);
  }
}
