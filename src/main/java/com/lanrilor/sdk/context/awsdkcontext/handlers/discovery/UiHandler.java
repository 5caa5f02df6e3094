package com.lanrilor.sdk.context.awsdkcontext.handlers.discovery;

import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.handlers.SDKDataModelHandler;

/**
 * The intermediate class for handlers that provide UI decisions. The child have the ability to launch UI and
 * are supposed to call the resume() method to progress after the completion of the UI.
 */
public abstract class UiHandler extends SDKDataModelHandler implements ResumeCallback {

    /**
     * The implementation of this interface should provide a way to respond to the child handler's callback after
     * the UI activity is completed.
     */
    public interface ActivityLauncher {

        /**
         * @param requestCode The resume code to a handler
         */
        void launchActivity(int requestCode, ResumeCallback handler);

        /**
         * The same as {@link ActivityLauncher#launchActivity}, but a data object is sent to the child handler when it starts
         * @param requestCode The resume code to a handler
         */
        void launchActivityWithData(int requestCode, ResumeCallback handler, Object data);
    }

    // The other names the chains and handlers use for the launcher; one implementation serves all.

    public interface Launcher extends ActivityLauncher {
    }

    public interface ChainedHandlerListener extends Launcher {
    }

    public interface Callback extends ChainedHandlerListener {
    }

    public interface LaunchListener extends Callback {
    }

    /**
     * Subclasses must store the model in handle() before launching, because resume() passes that
     * field on.
     */
    protected ActivityLauncher launcher;
    protected SDKDataModel model;

    public UiHandler( ActivityLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void resume ()
    {
        // By default, the chain continues with the stored model once the UI returns.
        handleNextHandler(model);
    }
}
