/*
 * Shared base for handlers that hold an Android context and must decide whether a unified-PIN step
 * should be skipped.
 */
package com.lanrilor.sdk.context.awsdkcontext.handlers;

import android.content.Context;

import com.lanrilor.keymanagement.unifiedpin.token.UnifiedPinComponents;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;

/**
 * Use this class for context common items
 */
public abstract class BaseContextHandler extends SDKDataModelHandler {

    protected Context context;

    protected boolean needsAuthentication(SDKDataModel dataModel) {
        // Returns false only for a UnifiedPinComponents context whose model is user-initialized,
        // or has both a password set and the app registered. For example, a plain Context always
        // yields true.
        return !(isUnifiedPinContext() && (dataModel.isUserInitialized() || isPendingRegistration(dataModel)));
    }

    protected boolean isUnifiedPinContext() {
        return context != null && context instanceof UnifiedPinComponents;
    }

    private boolean isPendingRegistration(SDKDataModel dataModel) {
        return dataModel.isPasswordSet() && dataModel.isAppRegistered();
    }

}
