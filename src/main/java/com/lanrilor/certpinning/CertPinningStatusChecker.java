/*
 * Checks whether the auto discovery host and the stored device services host can be reached and
 * pass their pinning checks, and gives back one SSLPinningStatus per host. checkStatus starts an
 * asynchronous reachability check whose callback writes into an AtomicReference, then submits
 * buildStatuses as a task that reads that reference. Requests are sent only for the three
 * connected or reachable states; in any other state both hosts are reported UNREACHABLE. Both
 * request methods switch PinningState suppression on for the send and off again in a finally
 * block.
 */
package com.lanrilor.certpinning;

import android.content.Context;
import android.net.Uri;

import com.lanrilor.certpinning.service.ADPinnedPublicKeyMessage;
import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.net.HMACHeader;
import com.lanrilor.net.MDMStatusV2Message;
import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;

import app.taskqueue.TaskFuture;

import app.taskqueue.HttpRequestHelper;

import org.koin.java.KoinJavaComponent;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A helper class for checking certificate pinning status.
 */
class CertPinningStatusChecker {

    /**
     * The application context is held weakly; checkDeviceServices reads it back for the package
     * name and the device UID.
     */
    private final WeakReference<Context> contextRef;
    private final NetworkReachability reachability;

    CertPinningStatusChecker(Context context) {
        contextRef = new WeakReference<>(context.getApplicationContext());
        reachability = KoinJavaComponent.get(NetworkReachability.class);
    }

    /**
     * Queries the auto discovery registry for the host from the SDK server details, not the stored
     * host used for device services. For any status other than the two listed, the result depends
     * on whether the message got a non-empty, error-free body: REACHABLE_VALID if so,
     * REACHABLE_INVALID if not.
     */
    private SSLPinningStatus.Reachability checkAutoDiscovery() {
        String deviceServicesHost = SdkContextHolder.getSdkContext().getServerDetails().getHost();
        ADPinnedPublicKeyMessage msg = new ADPinnedPublicKeyMessage(deviceServicesHost);
        try {
            PinningState.setSuppressed(true);
            msg.send();
            // status codes 555 and 557 are treated as the server being unreachable
            int statusCode = msg.getResponseStatusCode();
            if (statusCode == 555 || statusCode == 557) {
                return SSLPinningStatus.Reachability.UNREACHABLE;
            } else {
                return msg.isValid() ?
                        SSLPinningStatus.Reachability.REACHABLE_VALID : SSLPinningStatus.Reachability.REACHABLE_INVALID;
            }
        } catch (MalformedURLException e) {
            // The checked MalformedURLException is rethrown unchecked, so it propagates out of the
            // submitted task.
            throw new IllegalArgumentException("malformed url", e);
        } finally {
            PinningState.setSuppressed(false);
        }
    }

    /**
     * Sends an MDM status request signed with an HMAC header built from the stored HMAC key, the
     * app package name and the device UID. A 200 gives REACHABLE_VALID when the server details
     * report enabled and REACHABLE_NA otherwise, 559 gives REACHABLE_INVALID, and every other code
     * gives UNREACHABLE.
     */
    private SSLPinningStatus.Reachability checkDeviceServices(String deviceServicesHost) {
        SDKContext sdkCtx = SdkContextHolder.getSdkContext();
        SDKDataModel dataModel = KoinJavaComponent.get(SDKDataModel.class);
        byte[] body = dataModel.getHmacKey();
        Context ctx = contextRef.get();
        String deviceUid = LanriLorDevice.getAwDeviceUid(ctx);
        HMACHeader.Builder builder = new HMACHeader.Builder();
        builder.setBody(body);
        builder.setGroupId(ctx.getPackageName());
        builder.setDeviceUid(deviceUid);
        HMACHeader headers = builder.build();
        MDMStatusV2Message msg = new MDMStatusV2Message("", deviceUid, deviceServicesHost, headers);
        try {
            PinningState.setSuppressed(true);
            msg.send();
            boolean pinned = sdkCtx.getServerDetails().isEnabled();
            int code = msg.getResponseStatusCode();
            switch (code) {
                case 200:
                    return pinned ? SSLPinningStatus.Reachability.REACHABLE_VALID : SSLPinningStatus.Reachability.REACHABLE_NA;
                case 559:
                    return SSLPinningStatus.Reachability.REACHABLE_INVALID;
                default:
                    return SSLPinningStatus.Reachability.UNREACHABLE;
            }
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("invalid url", e);
        } finally {
            PinningState.setSuppressed(false);
        }
    }

    private String getAutoDiscoveryHost() {
        Uri uri = Uri.parse(ADPinnedPublicKeyMessage.AUTO_DISCOVERY_URL);
        return uri.getHost();
    }

    private String getStoredHost() {
        // An empty string comes back when no host preference is stored, and that value is passed
        // on to checkDeviceServices and into the status list.
        return SdkContextHolder.getSdkContext().getPreferences().getString("host", "");
    }

    private List buildStatuses(AtomicReference<NetworkReachability.Status> reachability) throws Exception {
        final String host = getStoredHost();
        final String adHost = getAutoDiscoveryHost();
        SSLPinningStatus.Reachability adReachability;
        SSLPinningStatus.Reachability ctlReachability;
        switch (reachability.get()) {
            case CONNECTED_UNREACHABLE:
            case REACHABLE_VIA_CARRIER_DATA_NETWORK:
            case REACHABLE_VIA_LOCAL_AREA_NETWORK:
                adReachability = checkAutoDiscovery();
                ctlReachability = checkDeviceServices(host);
                break;
            case UNREACHABLE:
            default:
                adReachability = ctlReachability = SSLPinningStatus.Reachability.UNREACHABLE;
        }
        // The order is fixed: the auto discovery entry first, then device services.
        ArrayList statuses = new ArrayList(2);
        statuses.add(new SSLPinningStatus(
                adHost, SSLPinningStatus.HostType.AUTO_DISCOVERY, adReachability));
        statuses.add(new SSLPinningStatus(
                host, SSLPinningStatus.HostType.DEVICE_SERVICES, ctlReachability));
        return statuses;
    }

    /**
     * Each call gets its own status holder starting at UNREACHABLE. If the reachability callback
     * has not run when the task reads the holder, the task sees that default and makes no
     * requests. The lock covers only the scheduling, not the task itself.
     */
    synchronized TaskFuture<List<SSLPinningStatus>> checkStatus(String product) {
        final AtomicReference<NetworkReachability.Status> status =
                new AtomicReference<>(NetworkReachability.Status.UNREACHABLE);
        reachability.checkAsync(
                product,
                v -> status.set(v)
        );
        return HttpRequestHelper.getInstance().submit(product, () -> buildStatuses(status));
    }
}
