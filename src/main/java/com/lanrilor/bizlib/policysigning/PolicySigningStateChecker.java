/*
 * Asks the console whether policy signing is available and, when it is, stores and validates the
 * returned certificate chain. call() returns a boxed Integer: 1 when a certificate came back and
 * its chain validated, 0 when the console reports no certificate, and -1 when the request failed,
 * no 200 response arrived, or chain validation failed.
 * PolicySigningHelper.refreshPolicySigningState casts that result to int and sets the enabled flag
 * from it.
 */
package com.lanrilor.bizlib.policysigning;

import android.content.SharedPreferences;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.net.HMACHeader;
import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.util.AppLogger;

import org.koin.java.KoinJavaComponent;

import java.net.MalformedURLException;
import java.util.concurrent.Callable;

public class PolicySigningStateChecker implements Callable {

    private final SDKDataModel sdkDataModel;
    private PolicySigningCertificateResponse certificateInfo;


    public PolicySigningStateChecker() {
        sdkDataModel = KoinJavaComponent.get(SDKDataModel.class);
    }

    private HMACHeader createHmacHeader() {
        SDKContext sdkContext = SdkContextHolder.getContext();
        SharedPreferences preferences = sdkContext.getPreferences();
        // Without stored values, the app's package and the device UID it keeps, as its other console messages sign
        return new HMACHeader(sdkDataModel.getGroupId(), preferences.getString("package_name", sdkContext.getContext().getPackageName()),
                preferences.getString("device_uid", LanriLorDevice.getAwDeviceUid(sdkContext.getContext())));
    }

    @Override
    public Object call() throws Exception {
        PolicySigningCheckMessage message = KoinJavaComponent.get(PolicySigningCheckMessage.class);
        try {
            // The HMAC header is set before send so the request carries the group id, package name
            // and device UID signature.
            message.setHMACHeader(createHmacHeader());
            message.send();
            // isResponseReceived is true only after a 200 response, so any other status ends as -1
            // below.
            if (message.isResponseReceived()) {
                certificateInfo = message.getCertificateInfo();
                if (certificateInfo.hasCertificate()) {
                    AppLogger.debugWithTag("PolicySigningStateChecker", "PolicySigning supported.");
                    // Storing must come first because validateCertificateChain reads the chain
                    // back from preferences rather than from this response; if validation fails it
                    // also clears what was just stored.
                    KoinJavaComponent.get(PolicySigningHelper.class).storeCertificate(certificateInfo.getX509Chain(),
                            certificateInfo.getX509ContentType(),
                            certificateInfo.getCertificateStringEncoding());
                    PolicySigningResult result = KoinJavaComponent.get(PolicySigningHelper.class).validateCertificateChain();
                    if (result == PolicySigningResult.SUCCESS) {
                        AppLogger.debugWithTag("PolicySigningStateChecker", "Policy Signing certificate validation success.");
                         return 1;
                    } else {
                        AppLogger.debugWithTag("PolicySigningStateChecker", "Policy signing certificate validation failed");
                        return -1;
                    }
                } else {
                    AppLogger.debugWithTag("PolicySigningStateChecker", "PolicySigning not supported.");
                    return 0;
                }
            } else {
                AppLogger.debugWithTag("PolicySigningStateChecker", "PolicySigning endpoint error.");
                return -1;
            }
        } catch (MalformedURLException exception) {
            AppLogger.errorThrowable("PolicySigningStateChecker: There was an exception in PolicySigningStateChecker ", exception);
            return -1;
        }
    }
}
