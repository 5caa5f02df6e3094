/*
 * Runs device-compromise checks in the background and reports the outcome both as a task result
 * and through an optional listener on the main thread. runCompromiseCheck resets the shared state
 * (barrier, latch, error-code set, running flag) and then submits runRootChecks, so it must be
 * called before any check task runs. runRootChecks posts one task per requested check type; each
 * task adds any error codes to the shared set and ends in finishChecks. finishChecks holds each
 * task at the barrier until all have arrived, then releases the latch that runRootChecks waits on,
 * and lets exactly one thread post the listener callback.
 */
package com.lanrilor.core.security;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanrilor.core.Preconditions;
import com.lanrilor.safetynet.online.ComplianceTasks;
import com.lanrilor.sdk.AppInfoReader;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.ArrayUtils;

import app.taskqueue.HttpRequestHelper;
import app.taskqueue.TaskFuture;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public class CompromiseChecker
{

    private RootCheckErrorCodeSource errorCodeSource;
    private CompromiseDetector.RootCheckListener listener;
    /**
     * Starts false for each run; the first thread through the barrier flips it to true so the
     * listener is notified once, and deliverResult sets it back to false.
     */
    private AtomicBoolean running;
    /**
     * Has a count of one, so the first finishChecks call past the barrier releases runRootChecks.
     */
    private CountDownLatch latch;
    private CyclicBarrier barrier;
    private Handler handler;
    /**
     * Concurrent set because check tasks add codes from other threads; a code reported twice is
     * stored once.
     */
    private Set<Integer> errorCodes;
    
    public CompromiseChecker() {
        this.errorCodeSource = new DeviceRootCheckErrorCodes();
        this.errorCodes = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());
        this.running = new AtomicBoolean(false);
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Null or empty rootCheckTypes means every RootCheckType value. Example: passing
     * LANRILOR_ROOT_DETECTION and SAFETYNET_ONLINE_ATTESTATION gives a barrier of 2, so the first
     * task to finish waits until the second arrives.
     */
    synchronized TaskFuture<CompromiseDetector.RootCheckResult> runCompromiseCheck(final Context context, final String serverBaseUrl, final byte[] hmacKey, CompromiseDetector.RootCheckType... rootCheckTypes) {
        Preconditions.checkNotNull(context);
        if (rootCheckTypes == null || rootCheckTypes.length <= 0) {
            rootCheckTypes = CompromiseDetector.RootCheckType.values();
        }
        final CompromiseDetector.RootCheckType[] checkTypes = rootCheckTypes;
        // every queued check waits on this barrier before the result is reported
        this.barrier = new CyclicBarrier(checkTypes.length);
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        this.latch = countDownLatch;
        // A fresh set per run keeps codes from an earlier run out of this result.
        this.errorCodes = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());
        // Reset so this run can report to the listener once.
        this.running.set(false);
        return HttpRequestHelper.getInstance().submit("AWCompromiseChecker", () -> runRootChecks(checkTypes, context, serverBaseUrl, hmacKey));
    }

    private void queueLanriLorDetection(){
        HttpRequestHelper httpRequestHelper = HttpRequestHelper.getInstance();
        final Runnable task = new Runnable(){

            @Override
            public void run() {
                // All codes from the local source are recorded before this task arrives at the
                // barrier.
                errorCodes.addAll(errorCodeSource.getRootCheckErrorCodes());
                finishChecks();
            }
        };;
        httpRequestHelper.post("LanriLorDetector", task);
    }

    private void queueSafetyNetCheck(final Context context, final String deviceManagerBaseUrl, final byte[] hmacKey) {
        AppLogger.debugWithTag("AWCompromiseChecker", "Queue online safetynet detection check");
        final HttpRequestHelper httpRequestHelper = HttpRequestHelper.getInstance();
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                String apiKey = AppInfoReader.getAppMetaData(context).getString("safetyNetApiKey");
                // Attestation needs a non-empty API key, base URL and HMAC key; otherwise the else
                // branch still calls finishChecks so the barrier gets its party.
                if (!TextUtils.isEmpty(apiKey) && !TextUtils.isEmpty(deviceManagerBaseUrl) && !ArrayUtils.isEmpty(hmacKey)) {
                    ComplianceTasks attestor = new ComplianceTasks(context, deviceManagerBaseUrl, hmacKey, new ComplianceTasks.ResultCallback() {
                        @Override
                        public void onAttestationStatus(int resultCode) {
                            AppLogger.infoWithTag("AWCompromiseChecker", "SafetyNet Attestation resultCode " + resultCode);
                            // A result without a compromise code still counts as this check's
                            // arrival at the barrier.
                            finishChecks();
                        }

                        @Override
                        public void onDeviceCompromised(int errorCode) {
                            AppLogger.errorWithTag("AWCompromiseChecker", "Compromised error code received from console " + errorCode);
                            errorCodes.add(errorCode);
                            finishChecks();
                        }
                    });
                    attestor.startAttestation(apiKey);
                } else {
                    AppLogger.errorWithTag("AWCompromiseChecker", "SafetyNet online attestation required parameters missing");
                    finishChecks();
                }

            }
        };
        httpRequestHelper.post("SafetyNetOnlineAttestation", task);
    }

    /**
     * Queues every check, waits for the latch, then builds the result from whatever codes the
     * tasks collected.
     */
    private CompromiseDetector.RootCheckResult runRootChecks(final CompromiseDetector.RootCheckType[] rootCheckTypes, final Context context, final String serverBaseUrl, final byte[] hmacKey) throws Exception {
        for (final CompromiseDetector.RootCheckType rootCheckType : rootCheckTypes) {
            switch (rootCheckType) {
                case LANRILOR_ROOT_DETECTION: {
                    this.queueLanriLorDetection();
                    // This continue moves on to the next check type in the for loop, not out of
                    // the switch.
                    continue;
                }
                case SAFETYNET_ONLINE_ATTESTATION: {
                    this.queueSafetyNetCheck(context, serverBaseUrl, hmacKey);
                    continue;
                }
                default: {
                    continue;
                }
            }
        }
        // The boolean from await is ignored; after one minute without release, the result is built
        // from the codes collected so far.
        this.latch.await(1L, TimeUnit.MINUTES);
        if (!this.errorCodes.isEmpty()) {
            final StringBuilder sb = new StringBuilder();
            sb.append("Device Compromised, error code: ");
            final Iterator<Integer> iterator = this.errorCodes.iterator();
            while (iterator.hasNext()) {
                sb.append(iterator.next());
                sb.append(" ");
            }
            AppLogger.debugWithTag("AWCompromiseChecker", sb.toString());
        }
        // Compromised is true exactly when at least one error code was collected.
        return new CompromiseDetector.RootCheckResult(!this.errorCodes.isEmpty(), this.errorCodes);
    }

    private void deliverResult() {
        this.listener.onResult(new CompromiseDetector.RootCheckResult(!this.errorCodes.isEmpty(), this.errorCodes));
        // Cleared only after the listener has received the result on the main thread.
        this.errorCodes.clear();
        this.running.set(false);
    }

    private void postResult() {
        // Posting to the main-looper handler makes the listener run on the main thread.
        this.handler.post(() -> this.deliverResult());
    }
    
    // Waits until all queued checks are done; only the first caller past the barrier reports the result.
    private void finishChecks() {
        try {
            // Blocks this task's thread until every queued check has arrived; interruption, a
            // broken barrier or a one-minute timeout becomes a RuntimeException.
            this.barrier.await(1, TimeUnit.MINUTES);
        } catch (InterruptedException | BrokenBarrierException | TimeoutException e) {
            AppLogger.errorWithTagAndThrowable("AWCompromiseChecker", "acquireBarrier exception", e);
            throw new RuntimeException("Compromised Detection cannot be completed");
        }
        this.latch.countDown();
        // Every party reaches this line, but only the one that wins compareAndSet posts the
        // result.
        if (this.running.compareAndSet(false, true)) {
            if (this.listener != null) {
                postResult();
            }
        }
    }
}
