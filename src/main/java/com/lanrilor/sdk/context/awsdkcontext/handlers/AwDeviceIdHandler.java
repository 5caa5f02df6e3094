/*
 * Chain step that makes sure a device UID is stored before the next step runs. If the model
 * reports the UID as already initialized for the host context, it passes straight on. Otherwise it
 * asks the shared helper to bring up the SDK manager with request code 0, reads the UID from the
 * returned manager in onResult and saves it. A failure from the helper or from reading the UID is
 * only logged, and the chain still continues, so a missing UID does not stop it.
 */
package com.lanrilor.sdk.context.awsdkcontext.handlers;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.SDKManager;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.sdk.context.awsdkcontext.chain.SsoRegistration;
import com.lanrilor.util.AppLogger;

public class AwDeviceIdHandler extends BaseContextHandler implements SdkContextController.ResultCallback {

  private SsoRegistration.SsoRegistrationHost host;
  /**
   * Kept by handle so that the callbacks, which arrive later, can pass the same model on.
   */
  private SDKDataModel model;

  public AwDeviceIdHandler(final SsoRegistration.SsoRegistrationHost host) {
    this.host = host;
  }

  @Override
  public void onError(LanriLorSDKException e) {
    AppLogger.verboseWithTag("AWDeviceIDHandler", "SITHAnchor App init failed");
    handleNextHandler(model);
  }

  @Override
  public void handle(SDKDataModel model) {
    this.model = model;
      reportProgress(model);

    if (model.isDeviceUdidInitialized(host.getContext())) {
      handleNextHandler(model);
    } else {
      mSdkContextHelper
          .initSdkManager(0, AwDeviceIdHandler.this, host.getContext());
    }
  }

  @Override
  public void handleNextHandler(SDKDataModel model) {
    super.handleNextHandler(model);
  }

  @Override
  public void onResult(int requestCode, Object data) {
    // Only request code 0, the code handle uses, moves the chain on; a result with any other code
    // ends here.
    if (requestCode == 0) {

      SDKManager manager = (SDKManager) data;
      try {
        String deviceUid = manager.getDeviceUid();
        AppLogger.verboseWithTag("AWDeviceIDHandler", "SITH" + "got deviceUID from Anchor");
        // The UID is saved before continuing, so later steps can read it from LanriLorDevice.
        LanriLorDevice.saveDeviceUid(host.getContext(), deviceUid);
        handleNextHandler(model);
      } catch (LanriLorSDKException e) {
        onError(e);
      }
    }
  }
}
