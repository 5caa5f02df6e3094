package com.lanrilor.sdk.context.awsdkcontext.handlers;

import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.util.AppLogger;

/**
 * This class works as a base class for chain of responsibility pattern.
 * To implement chain of responsibility, we need to implement logic for the handler as second step and
 * need to call handleNextHandler from handler.
 */
public abstract class SDKDataModelHandler {
    /**
     * Next handler in the chain; null marks the last handler, where handleNextHandler stops.
     */
    protected SDKDataModelHandler mNextHandler;
    protected SdkContextController mSdkContextHelper;
    private long startTime;
    private final String TAG = "SDKBaseHandler";

    public SDKDataModelHandler() {
        // Each handler makes its own controller; none is shared along the chain.
        this.mSdkContextHelper = new SdkContextController();
    }

    public interface ProgressListener {
        void onProgress(int total, int current, String step);
    }

    /**
     * The login chain's step listener, set on the model as its progress listener: each step
     * reports the step count, the step reached and the step's name.
     */
    public interface Callback extends ProgressListener {
        void onStepError(int error, int currentStep, String userMessage);

        @Override
        default void onProgress(int total, int current, String step) {
            // Progress is forwarded to onStepError: total goes in as error, current as
            // currentStep, step as userMessage.
            onStepError(total, current, step);
        }
    }

    /**
     * A screen that shows the login chain's progress.
     */
    public interface DataModelListener extends Callback {
        void onLoginProgress(int totalLoginSteps, int currentStep, String currentStepName);

        @Override
        default void onStepError(int total, int current, String step) {
            // onStepError, and so progress, goes on to onLoginProgress with the same three values.
            onLoginProgress(total, current, step);
        }
    }

    /**
     * Told of the data model's state; SDKDataModel holds one.
     */
    public interface StateListener {
    }

    public interface Listener extends StateListener {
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
            // A start 1500 ms earlier logs 1.5 seconds.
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
        // With no listener neither the step count nor the timer moves.
        ProgressListener progressListener = model.getProgressListener();
        if (progressListener != null) {
            // Steps count from 1: a model at step 0 reports step 1 of getTotalSteps().
            int current = model.getCurrentStep() + 1;
            model.setCurrentStep(current);
            // getName gives the package-qualified class name, unlike the simple name in the timing
            // log.
            progressListener.onProgress(model.getTotalSteps(), current, this.getClass().getName());
            // Timing starts after the listener returns, so the listener's time is not counted.
            startTime = System.currentTimeMillis();
        }
    }

    /**
     * Returns this handler, not newHandler, so calling setNextHandler again on the result replaces
     * this handler's successor.
     */
    public SDKDataModelHandler setNextHandler(SDKDataModelHandler newHandler) {
        // Replaces any earlier successor; null makes this the last handler.
        this.mNextHandler = newHandler;

        return this;
    }

}
