package com.lanrilor.sdk.context.awsdkcontext.handlers;

import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.util.AppLogger;

/**
 * This class works as a base class for chain of responsibility pattern.
 * To implement chain of responsibility, we need to implement logic for the handler as second step and
 * need to call handleNextHandler from handler.
 */
public abstract class ChainableHandler {
    /**
     * Next handler in the chain; null marks the last handler, where handleNextHandler stops.
     */
    protected ChainableHandler mNextHandler;
    protected SdkContextController mSdkContextHelper;
    private long startTime;
    private final String TAG = "SDKBaseHandler";

    public ChainableHandler() {
        this.mSdkContextHelper = new SdkContextController();
    }

    public interface ProgressListener {
        void onProgress(int total, int current, String step);
    }

    /**
     * Handler logic for the SDKDataModel model
     *
     * @param model SDKDataModel to process.
     */
    public abstract void handle(SDKDataModel model);

    public void handleNextHandler(SDKDataModel model) {
        // startTime is non-zero only after reportProgress ran with a listener, so timing is logged
        // only for handlers that reported progress.
        if (startTime != 0) {
            double seconds = (System.currentTimeMillis() - startTime) / 1000.0;
            AppLogger.debugWithTag(TAG, "login time take by " + getClass().getSimpleName() + " is " + seconds + " seconds");
        }

        if (mNextHandler != null) {
            // The timer is cleared only when a successor exists; the last handler keeps its start
            // time.
            startTime = 0;
            mNextHandler.handle(model);
        }
    }

    protected void reportProgress(SDKDataModel model) {
        ProgressListener progressListener = model.getProgressListener();
        if (progressListener != null) {
            // Steps count from 1: a model at step 0 reports step 1 of getTotalSteps().
            int current = model.getCurrentStep() + 1;
            model.setCurrentStep(current);
            progressListener.onProgress(model.getTotalSteps(), current, this.getClass().getName());
            startTime = System.currentTimeMillis();
        }
    }

    /**
     * Returns this handler, not newHandler, so calling setNextHandler again on the result replaces
     * this handler's successor.
     */
    public ChainableHandler setNextHandler(ChainableHandler newHandler) {
        this.mNextHandler = newHandler;

        return this;
    }

}
