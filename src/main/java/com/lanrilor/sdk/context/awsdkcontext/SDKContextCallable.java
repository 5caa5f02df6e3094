/*
 * Base for SDK context tasks that run on the shared task queue. A subclass supplies call(), which
 * returns a status code with optional data as a Pair built via toPair. submit and submitNamed run
 * the task under a given name and register the same object as its completion callback, so results
 * and errors reach the ResultCallback given at construction.
 */
package com.lanrilor.sdk.context.awsdkcontext;

import android.util.Pair;

import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.SDKStatusCode;
import com.lanrilor.util.AppLogger;

import app.taskqueue.TaskFuture;
import app.taskqueue.HttpRequestHelper;
import app.taskqueue.ComplianceLogger;

import java.util.concurrent.Callable;

abstract class SDKContextCallable implements Callable<Pair<Integer, Object>>, ComplianceLogger<Pair<Integer, Object>> {

    private final SdkContextController.ResultCallback callback;

    SDKContextCallable(SdkContextController.ResultCallback callback) {
        this.callback = callback;
    }

    public static TaskFuture<Pair<Integer, Object>> submit(SDKContextCallable callable) {
        return submitNamed(callable, "AWSDKContextCallable");
    }

    /**
     * The callback is attached after submit, so it depends on TaskFuture still notifying
     * callbacks added after completion.
     */
    public static TaskFuture<Pair<Integer, Object>> submitNamed(SDKContextCallable callable, String threadName){
        TaskFuture<Pair<Integer, Object>> listener = HttpRequestHelper.getInstance()
                .submit(threadName, callable);
        listener.addCallback(callable);
        return listener;
    }

    @Override
    public void onSuccess(Pair<Integer, Object> result) {
        // Splits the pair so the callback receives the status code and the data as separate
        // arguments.
        callback.onResult(result.first, result.second);
    }

    protected Pair<Integer, Object> toPair(int result, Object data) {
        return new Pair<>(result, data);
    }

    @Override
    public final void onFailure(Exception e) {
        if (e instanceof LanriLorSDKException) {
            callback.onError((LanriLorSDKException) e);
        } else {
            AppLogger.errorWithTagAndThrowable("AWSDKContextCallable", "unexpected exception for AW SDK context", e);
            callback.onError(new LanriLorSDKException(SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION));
        }
    }
}
