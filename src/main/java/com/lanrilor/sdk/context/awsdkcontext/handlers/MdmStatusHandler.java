/*
 * Chain step that, for an anchor app with no stored credentials on a device not yet enrolled, asks
 * the console for the device's MDM status with itself as callback. The response's enrollment
 * status and managed-by value are copied into the model before the chain continues. Any error
 * stops the chain at the outer callback.
 */
package com.lanrilor.sdk.context.awsdkcontext.handlers;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.net.MDMStatusV1Message;
import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.sdk.context.awsdkcontext.chain.SdkContextListener;

/**
 * Checks the console for the device's enrollment status and who manages it.
 */
public class MdmStatusHandler extends SDKDataModelHandler implements SdkContextController.ResultCallback {
    private SdkContextListener holder;
    private SdkContextController.ResultCallback callback;
    private SDKDataModel dataModel;

    public MdmStatusHandler(SdkContextListener holder, SdkContextController.ResultCallback callback) {
        this.holder = holder;
        this.callback = callback;
    }

    @Override
    public void onError(LanriLorSDKException exception) {
        callback.onError(exception);
    }

    @Override
    public void handle(SDKDataModel dataModel) {
        this.dataModel = dataModel;
        reportProgress(dataModel);
        // For example, an anchor app with no credentials that is not enrolled triggers the check.
        // Stored credentials, an enrolled device or a non-anchor app skip it.
        boolean shouldCheckMdmStatus = dataModel.isAnchorApp()
                && !dataModel.hasStoredCredentials() && !dataModel.isDeviceEnrolled();
        if (shouldCheckMdmStatus) {
            try {
                mSdkContextHelper.checkConsoleStatus(0,
                        holder.getContext(),
                        dataModel.getServerUrl(),
                        LanriLorDevice.getAwDeviceUid(holder.getContext()),
                        this);
            } catch (LanriLorSDKException exception) {
                // A synchronous failure takes the same path as an asynchronous one.
                onError(exception);
            }
        } else {
            handleNextHandler(dataModel);
        }

    }

    @Override
    public void onResult(int event, Object data) {
        // The data is cast directly to the status response, so a result of another type would
        // throw here.
        MDMStatusV1Message.Response response = (MDMStatusV1Message.Response) data;
        MDMStatusV1Message.Response.EnrollmentStatus enrollmentStatus = response.enrollmentStatus;
        // Each part of the response may be absent, and an absent part leaves the model's current
        // value unchanged.
        if (enrollmentStatus != null) {
            dataModel.setActiveEnrollment(enrollmentStatus.isActiveEnrollment());
        }
        MDMStatusV1Message.Response.ManagedBy managedBy = response.managedBy;
        if (managedBy != null) {
            dataModel.setManagedBy(managedBy);
        }
        handleNextHandler(dataModel);
    }
}
