/*
 * Chain step that starts the copy/paste channel set-up in the background and moves on at once,
 * without waiting for it. The background task asks a new SdkContextController for P2P details,
 * with request code 1 and a channel id built from the context. Its success and failure callbacks
 * only log, and an exception thrown while sending the request is swallowed, so the outcome never
 * affects the chain.
 */
package com.lanrilor.sdk.context.awsdkcontext.handlers;

import android.content.Context;

import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.sdk.p2p.CopyPasteChannel;
import com.lanrilor.util.AppLogger;

import app.taskqueue.BackgroundTasks;

public class CopyPasteHandler extends BaseContextHandler {

  private Context context;
  private SDKDataModel model;

  public CopyPasteHandler(Context context) {
    this.context = context;
  }

  @Override
  public void handle(SDKDataModel model) {
      reportProgress(model);
    this.model = model;
    // The task is posted but not awaited: handleNextHandler below runs before the channel request
    // finishes, so later steps cannot rely on the channel being ready.
    BackgroundTasks.post(this::initCopyPasteChannel);

    AppLogger.debugWithTag("Copy Paste Handler", "SITHInit copy paste channel");
    this.handleNextHandler(model);
  }

  private void initCopyPasteChannel() {
    try {
      SdkContextController coreController = new SdkContextController();
      coreController.fetchP2PDetails(
          1, context,
          new SdkContextController.ResultCallback() {
              @Override
              public void onError(LanriLorSDKException e) {
                  AppLogger.debugWithTag("Copy Paste Handler", "SITHInit copy paste channel failed");
              }

              @Override
              public void onResult(int requestId, Object data) {
                  AppLogger.debugWithTag("Copy Paste Handler", "SITHInit copy paste channel succeeded");
              }
          },
          CopyPasteChannel.buildChannelId(context));
    } catch (LanriLorSDKException e) {
    }
  }
}
