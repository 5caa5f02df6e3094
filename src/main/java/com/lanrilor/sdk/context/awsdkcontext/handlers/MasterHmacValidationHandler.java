/*
 * Chain step that registers the app for common identity by trading one HMAC for the other. When
 * common identity is on and the model has only an app HMAC, it requests the master HMAC with code
 * 40. When the model has only a master HMAC, it requests the app HMAC with code 20. With both or
 * neither, it skips registration. registrationType records which request is in flight so that
 * onError can tell the two apart, and every outcome, success or failure, ends by moving the chain
 * on.
 */
package com.lanrilor.sdk.context.awsdkcontext.handlers;

import android.content.Context;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.SDKStatusCode;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.sdk.p2p.ChannelRegistry;
import com.lanrilor.sdk.p2p.HmacP2PChannel;
import com.lanrilor.sdk.p2p.P2PChannel;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.ArrayUtils;

public class MasterHmacValidationHandler extends BaseContextHandler implements SdkContextController.ResultCallback {

  /**
   * A value of 0 means no request was sent. It is reset on each handle so that a value left from
   * an earlier run cannot affect onError.
   */
  private int registrationType = 0;
  private SDKDataModel model;
  private Context context;

  public MasterHmacValidationHandler(Context context) {
    this.context = context;
  }

  @Override
  public void handle(SDKDataModel model) {
    this.model = model;
      reportProgress(model);
    registrationType = 0;
    //If the common identity is disabled, do not perform app registration
    if (!model.isCommonIdentityEnabled(context)) {
      AppLogger.verboseWithTag("MasterHmacValidationHan", "SITHCommon identity disabled. Continuing without app registration");
      handleNextHandler(model);
      return;
    }

    // The two registerMasterHmac calls swap the package arguments. For code 40, "com.lanrilor.sso"
    // comes before the app's own package and the app HMAC is sent. For code 20, the app's package
    // comes first and the master HMAC is sent.
    if (model.hasAppHmac() && ArrayUtils.isEmpty(model.getMasterHmac())) {
      registrationType = 40;
      AppLogger.verboseWithTag("MasterHmacValidationHan",
          "SITHStarting app registration. Fetching master hmac using app hmac");
      mSdkContextHelper
          .registerMasterHmac(40, context,
              model.getServerUrl(),
                  LanriLorDevice.getAwDeviceUid(context),
              "com.lanrilor.sso", model.getAppHmac(), context.getPackageName(),
              this);
    } else if (!ArrayUtils.isEmpty(model.getMasterHmac()) && !model.hasAppHmac()) {
      registrationType = 20;
      AppLogger.verboseWithTag("MasterHmacValidationHan",
          "SITHStarting app registration. Fetching app hmac using master hmac");
      mSdkContextHelper
          .registerMasterHmac(20, context,
              model.getServerUrl(),
                  LanriLorDevice.getAwDeviceUid(context),
              context.getPackageName(), model.getMasterHmac(),
              "com.lanrilor.sso", this);
    } else {
      AppLogger.verboseWithTag("MasterHmacValidationHan", "SITHSkipping app registration");
      handleNextHandler(model);
    }
  }

    /**
     * Acts only when the context is a ChannelRegistry that holds a channel for the HMAC host; it
     * then pushes local data over that channel. It is called right after a new master HMAC is
     * stored.
     */
    private void releaseP2pConnection() {
        if (context instanceof ChannelRegistry) {
            String host = HmacP2PChannel.getHost(context);
            P2PChannel channel = ((ChannelRegistry) context).getChannel(host);
            if (channel != null) {
                channel.pushLocalData();
            }
        }
    }

  @Override
  public void onResult(int requestCode, Object data) {
    switch (requestCode) {
      case 40:
        AppLogger.verboseWithTag("MasterHmacValidationHan",
            "SITHApp registration successful. Master hmac fetched successfully");
        // The bytes of the returned string are stored as the master HMAC before local data is
        // pushed over the P2P channel.
        model.setMasterHmac(((String) data).getBytes(), 0);
        releaseP2pConnection();
        break;
      case 20:
          AppLogger.verboseWithTag("MasterHmacValidationHan",
              "SITHApp registration successful. App hmac fetched successfully");
          model.setAppHmac(((String) data).getBytes());
          break;
        default:
      // Should not come here
    }
    handleNextHandler(model);
  }

  @Override
  public void onError(LanriLorSDKException e) {
    if(registrationType == 40) {
      AppLogger.errorWithTag("MasterHmacValidationHan", "SITHMaster Hmac request failed please make sure com.lanrilor.sso package is in your console to apply common identity");
    } else if(registrationType == 20 && e.getStatusCode() != SDKStatusCode.SDK_CONTEXT_NO_NETWORK) {
      //clearing the cached master hmac
      model.setMasterHmac(new byte[0], 0);
      AppLogger.errorWithTag("MasterHmacValidationHan", "SITHusing Master Hmac to register App failed, please make sure com.lanrilor.sso package is in your console to apply common identity");
    }
    handleNextHandler(model);
  }
}
