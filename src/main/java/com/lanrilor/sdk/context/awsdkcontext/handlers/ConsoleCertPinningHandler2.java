/*
 * Chain step that refreshes certificate pins for the console server and for the
 * compromised-device-detection payload host. When pinning is active and the model's "_ad_pins"
 * timestamp is still within the refresh interval, it just passes the model on. Otherwise it
 * enables pinning, asks the controller for auto-discovery pins for the server URL with itself as
 * callback, and queues a background fetch for the payload host. A true result refreshes the
 * timestamp. No-network errors and non-strict pinning failures continue the chain; other errors go
 * to the outer callback.
 */
package com.lanrilor.sdk.context.awsdkcontext.handlers;

import android.content.Context;
import android.text.TextUtils;

import com.lanrilor.certpinning.PinningSettings;
import com.lanrilor.certpinning.PinningState;
import com.lanrilor.certpinning.repository.CertPinRepository;
import com.lanrilor.certpinning.service.PinningTrustService;
import com.lanrilor.core.security.cdd.CompromisedDeviceDetector;
import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.SDKStatusCode;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.sdk.context.awsdkcontext.chain.SdkContextListener;
import com.lanrilor.storage.entity.HostRecord;
import com.lanrilor.storage.entity.PinSource;
import com.lanrilor.storage.entity.PinVersion;
import com.lanrilor.util.AppLogger;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.TimeUnit;

import org.koin.java.KoinJavaComponent;
import app.taskqueue.BackgroundTasks;

/**
 * Fetches certificate pins for Console and Device services.
 */
public class ConsoleCertPinningHandler2 extends SDKDataModelHandler implements SdkContextController.ResultCallback {

    private SdkContextController.ResultCallback callback;
    private SdkContextListener providerHolder;
    private SDKDataModel dataModel;

    public ConsoleCertPinningHandler2(SdkContextListener providerHolder, SdkContextController.ResultCallback callback) {
        this.providerHolder = providerHolder;
        this.callback = callback;
    }

    /**
     * The payload URL is parsed on the calling thread, so a malformed URL is only logged. The
     * lookup, the insert and the fetch run in a background task, and a host record is inserted
     * only when none exists, leaving an existing record as it is.
     */
    private void fetchCddPins() {

        AppLogger.debugWithTag("ConsoleCertPinningHandler", "fetchCDDPins() called");
        CertPinRepository certPinHandler = KoinJavaComponent.get(CertPinRepository.class);
        PinningTrustService certPinningServiceHandler = KoinJavaComponent.get(PinningTrustService.class);
        try {
            URI payloadUrl = new URI(CompromisedDeviceDetector.INSTANCE.getConfig().getPayloadUrl());
            BackgroundTasks.post(() -> {
                if (certPinHandler.findHost(payloadUrl.getHost()) == null) {
                    certPinHandler.insertHost(new HostRecord(payloadUrl.getHost(), PinSource.AUTODISCOVERY, PinVersion.V2));
                }
                certPinningServiceHandler.fetchFromAD(payloadUrl.getHost());
            });
        } catch (URISyntaxException e) {
            AppLogger.warnWithTagAndThrowable("ConsoleCertPinningHandler", "fetchCDDPins: CDD Invalid URL", e);
        }
    }


    @Override
    public void onError(LanriLorSDKException exception) {

        // Taken from the Koin container because the strict-mode check below needs a Context.
        final Context context = KoinJavaComponent.get(Context.class);

        // Continues with no network, or with a pinning failure outside strict mode. Any other
        // status, or a pinning failure in strict mode, stops here at the outer callback.
        if (exception.getStatusCode() == SDKStatusCode.SDK_CONTEXT_NO_NETWORK ||
                (exception.getStatusCode() == SDKStatusCode.SDK_CERT_PINNING_FAILED &&
                !PinningState.isStrictMode(context))) {
            handleNextHandler(dataModel);
        } else {
            AppLogger.errorWithTagAndThrowable("ConsoleCertPinningHandler", "exception while trying to cert pin console host ", exception);
            callback.onError(exception);
        }
    }

    @Override
    public void handle(SDKDataModel dataModel) {
        this.dataModel = dataModel;
        reportProgress(dataModel);
        // Without a server URL there is no console host to pin, so the step is skipped.
        if (TextUtils.isEmpty(dataModel.getServerUrl())) {
            handleNextHandler(dataModel);
            return;
        }
        // Refresh interval in milliseconds, used as the expiry for the "_ad_pins" timestamp.
        long defaultDuration = PinningState.getRefreshIntervalMillis();
        PinningSettings pinningSettings = SdkContextHolder.getInstance().getCertPinningManager();
        boolean pinActive = pinningSettings.isActive();
        // Skips only when pinning is already active and pins were fetched within the interval.
        // Inactive pinning always leads to a refetch.
        if (pinActive && !dataModel.isExpired("_ad_pins", defaultDuration, TimeUnit.MILLISECONDS)) {
            handleNextHandler(dataModel);
        } else {
            try {
                // Pinning is switched on before the fetch starts, whatever the fetch's outcome.
                pinningSettings.setEnabled(true);
                mSdkContextHelper.fetchPinsFromAutoDiscovery(0,
                        providerHolder.getContext(), dataModel.getServerUrl(), this);
                // Started after the console request. A bad payload URL here is only logged, so it
                // never stops the chain.
                fetchCddPins();
            } catch (LanriLorSDKException exception) {
                // If the auto-discovery call throws, the payload-host fetch is skipped and the
                // same error rules apply.
                onError(exception);
            }
        }
    }

    @Override
    public void onResult(int event, Object data) {
        // Only a Boolean TRUE result marks the pins fresh. Any other result still continues the
        // chain, and the next run fetches again.
        if (data == Boolean.TRUE) {
            dataModel.updateTimestamp("_ad_pins");
        }
        handleNextHandler(dataModel);
    }
}
