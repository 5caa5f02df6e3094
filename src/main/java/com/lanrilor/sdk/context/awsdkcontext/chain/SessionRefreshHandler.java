/*
 * Re-registers the app at most once an hour while it holds an application HMAC token. It clears
 * the token and runs a chain of cached-credential registration, anchor registration, master HMAC
 * validation and finally this handler. Whether the chain ends in handle, onResult or onError,
 * updateRunningState sets the SDK to NORMAL if a token is present again, or USER_LOGIN if not, and
 * releases the in-progress flag. The flag and the last refresh time are static, so every instance
 * shares them.
 */
package com.lanrilor.sdk.context.awsdkcontext.chain;

import android.content.Context;

import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.context.SDKStateManager;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.sdk.context.awsdkcontext.handlers.MasterHmacValidationHandler;
import com.lanrilor.sdk.context.awsdkcontext.handlers.RegisterByAnchorHandler;
import com.lanrilor.sdk.context.awsdkcontext.handlers.RegisterWithCachedCredHandler;
import com.lanrilor.sdk.context.awsdkcontext.handlers.SDKDataModelHandler;
import com.lanrilor.sdk.context.state.SDKRunningState;

import java.util.concurrent.atomic.AtomicBoolean;

public class SessionRefreshHandler extends SDKDataModelHandler implements SdkContextController.ResultCallback {

    /**
     * compareAndSet on this flag lets only one refresh run at a time, across all instances.
     */
    private static AtomicBoolean refreshInProgress = new AtomicBoolean(false);
    /**
     * Starts at 0, so the first refresh is allowed at once.
     */
    private static long lastRefreshTime;
    private Context context;
    private SDKDataModel dataModel;

    private void updateRunningState() {
        SDKStateManager manager;
        SDKRunningState runningState;
        if (this.dataModel.hasApplicationHmacToken()) {
            manager = this.stateManager;
            runningState = SDKRunningState.NORMAL;
        } else {
            manager = this.stateManager;
            runningState = SDKRunningState.USER_LOGIN;
        }
        manager.updateSdkRunningState(runningState);
        refreshInProgress.set(false);
    }

    private SDKStateManager stateManager;

    public SessionRefreshHandler(Context context, SDKDataModel dataModel, SDKStateManager stateManager) {
        this.context = context;
        this.dataModel = dataModel;
        this.stateManager = stateManager;
    }

    private boolean isRefreshIntervalElapsed() {
        // 3600000 ms is one hour.
        return System.currentTimeMillis() - lastRefreshTime >= 3600000;
    }

    @Override
    public void handle(SDKDataModel model) {
        updateRunningState();
    }

    public void refreshSession() {
        if (this.dataModel.hasApplicationHmacToken() && isRefreshIntervalElapsed() && refreshInProgress.compareAndSet(false, true)) {
            // Stamped before the chain runs, so a failed refresh also waits a full hour before the
            // next try.
            lastRefreshTime = System.currentTimeMillis();
            // Cleared so that the resulting running state depends on whether the chain stores a
            // new token.
            this.dataModel.setApplicationHmacToken(new byte[0]);
            RegisterWithCachedCredHandler registerWithCachedCredHandler = new RegisterWithCachedCredHandler();
            registerWithCachedCredHandler.setNextHandler(new RegisterByAnchorHandler(this, true, this.context).setNextHandler(new MasterHmacValidationHandler(this.context).setNextHandler(this))).handle(this.dataModel);
        }
    }

    @Override
    public void onResult(int resultCode, Object obj) {
        updateRunningState();
    }

    @Override
    public void onError(LanriLorSDKException awSDKException) {
        updateRunningState();

    }
}
