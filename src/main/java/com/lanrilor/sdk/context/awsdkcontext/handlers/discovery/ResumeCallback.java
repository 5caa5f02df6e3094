package com.lanrilor.sdk.context.awsdkcontext.handlers.discovery;

/**
 * The resume call back resumes the handler chain when the UI part of the handler calls back.
 */
public interface ResumeCallback {

    /**
     * Called when the UI step finishes; the implementation decides whether to advance the chain or
     * retry.
     */
    void resume();
}
