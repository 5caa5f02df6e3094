/*
 * Runs an asynchronous certificate-pinning status check for a loader and passes the outcome to the
 * loader's consumers. onStartLoading asks CertPinningStatusChecker for a TaskFuture and registers
 * the shared callback. That callback delivers the status list on success, or logs the error and
 * delivers a cancellation on failure. Stop, cancel and reset all go through doIfCancel on the
 * stored future.
 */
package com.lanrilor.certpinning;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.loader.content.Loader;

import com.lanrilor.util.AppLogger;

import app.taskqueue.TaskFuture;
import app.taskqueue.ComplianceLogger;

import java.util.List;

@Keep
public class SSLPinningConnectivityLoader extends Loader<List<SSLPinningStatus>> {
    private static final String TAG = "SSLPinningConnectivityLoader";
    /**
     * Holds only the latest check; each onStartLoading replaces it, so doIfCancel can cancel only
     * the most recent one.
     */
    private TaskFuture<List<SSLPinningStatus>> future;
    private final CertPinningStatusChecker connectivity;
    /**
     * One callback object serves every check, so each completed future reports through the same
     * deliverResult or deliverCancellation.
     */
    private final ComplianceLogger<List<SSLPinningStatus>> callback = new ComplianceLogger<List<SSLPinningStatus>>() {
        @Override
        public void onSuccess(List<SSLPinningStatus> result) {
            deliverResult(result);
        }

        @Override
        public void onFailure(Exception ex) {
            AppLogger.errorWithTagAndThrowable(TAG, "SSL pinning connectivity loader is being cancelled due to exception", ex);
            deliverCancellation();
        }
    };


    public SSLPinningConnectivityLoader(Context context) {
        super(context);
        connectivity = new CertPinningStatusChecker(context);
    }

    @Override
    protected void onStartLoading() {
        future = check();
    }

    private TaskFuture<List<SSLPinningStatus>> check() {
        TaskFuture<List<SSLPinningStatus>> future = connectivity.checkStatus(TAG);
        future.addCallback(callback);
        return future;
    }

    /**
     * Stop, cancel and reset all cancel the running check. Each does nothing if onStartLoading has
     * not run yet, because future is null until then.
     */
    @Override
    protected void onStopLoading() {
        doIfCancel();
    }

    @Override
    protected boolean onCancelLoad() {
        return doIfCancel();
    }

    @Override
    protected void onForceLoad() {
        // Loading is started from onStartLoading only
    }

    @Override
    protected void onReset() {
        doIfCancel();
    }

    private boolean doIfCancel() {
        boolean cancel = false;
        // Futures that are already done or cancelled are skipped, so true comes back only when
        // this call cancelled a check that was still running.
        if (future != null && !(future.isCancelled() || future.isDone())) {
            cancel = future.cancel(true);
        }
        return cancel;
    }
}
