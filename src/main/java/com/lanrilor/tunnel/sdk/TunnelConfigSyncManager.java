/*
 * Keeps the selected VPN profile's traffic rules and gateway in step with a tunnel configuration
 * endpoint, using one shared instance and a TaskScheduler. Each tick queues fetchAndApplyConfig,
 * which sends an HMAC-signed request with the current etag. On HTTP 200 it applies the parsed
 * reply only if it differs from the JSON stored by the last fetch, then stores the reply and
 * derives the next interval. The interval (minutes, as a string) and the etag are held in fields.
 * The last response, the last fetch time and an HMAC-failure flag live in SDK preferences.
 */
package com.lanrilor.tunnel.sdk;

import android.content.SharedPreferences;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.login.scheduler.TaskScheduler;
import com.lanrilor.net.HMACHeader;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.tunnel.client.StateStore;
import com.lanrilor.tunnel.client.fsm.TunnelEventsContract;
import com.lanrilor.tunnel.logs.BasicTunnelLogs;
import com.lanrilor.tunnel.model.NativeServerConfig;
import com.lanrilor.tunnel.model.TrafficRuleInfo;
import com.lanrilor.tunnel.model.json.Rule;
import com.lanrilor.tunnel.model.json.TlsServerCertificate;
import com.lanrilor.tunnel.model.json.TunnelConfigApi;
import com.lanrilor.tunnel.util.GeneralUtil;
import com.lanrilor.tunnel.util.NetworkUtil;
import com.lanrilor.tunnel.util.PreferenceStore;
import com.lanrilor.tunnel.util.ProfileParserUtil;
import com.lanrilor.tunnel.util.VpnLogger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.taskqueue.ComplianceLogger;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class TunnelConfigSyncManager implements TaskScheduler.Listener
{
    private static TunnelConfigSyncManager instance;

    private TaskScheduler fetcher;
    /**
     * Sent with each request; isDtrValid treats an empty or null etag as having no valid DTR.
     */
    private String etag = "";
    /**
     * Minutes as a decimal string, parsed with Integer.parseInt by scheduleFetch; "0" means no
     * interval has been learned yet.
     */
    private String syncInterval = MINUTE_STRING_0;  //minutes
    /**
     * Holds the interval in force before the one-minute HMAC retry and is restored once a token is
     * available again.
     */
    private String previousSyncInterval = MINUTE_STRING_0; //minutes
    private static final String MINUTE_STRING_0 = "0";

    /**
     * Returns null when the JSON is malformed, so callers must null-check the result.
     */
    public static TunnelConfigApi parseTunnelConfig(String tunnelConfig) {
        TunnelConfigApi tunnelConfigApi = null;
        Gson gson = new Gson();
        try {
            tunnelConfigApi = gson.fromJson(tunnelConfig, TunnelConfigApi.class);
        } catch (JsonSyntaxException e) {
            VpnLogger.errorWithException("FDFES: Failed to parse json - " + tunnelConfig, e);
        }
        return tunnelConfigApi;
    }

    private void fetchDtrAsync() {
        // The callback only logs; no state depends on whether the task succeeded.
        app.taskqueue.DefaultTasks.post(this::fetchAndApplyConfig).addCallback(new ComplianceLogger<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                VpnLogger.debug("FDFES: Tunnel Configuration Endpoint call successful");
            }

            @Override
            public void onFailure(Exception e) {
                VpnLogger.errorWithException("FDFES: Tunnel Configuration Endpoint call failed", e);
            }
        });
    }

    public static synchronized TunnelConfigSyncManager getInstance() {
        if (instance == null) {
            instance = new TunnelConfigSyncManager();
        }
        return instance;
    }

    /**
     * Runs on the background queue; exceptions other than MalformedURLException are not caught
     * here.
     */
    private void fetchAndApplyConfig() {
        if (!NetworkUtil.isNetworkConnected()) {
            VpnLogger.debug("FDFES: Network is not connected, rescheduling to sync later");
            // Nothing is sent on this tick; the scheduler is restarted so a later tick tries
            // again.
            getFetchTask().restart(true);
            return;
        }

        String deviceUid = LanriLorDevice.getAwDeviceUid(BaseSdkApplication.getAppContext());

        SDKDataModel dataModel = org.koin.java.KoinJavaComponent.get(SDKDataModel.class);
        byte[] hmacArray = dataModel.getHmacToken();

        SharedPreferences preferences = SdkContextHolder.getInstance().getPreferences();

        if (hmacArray == null) {
            VpnLogger.debug("FDFES: HMAC token is null, rescheduling to sync every one minute");
            // The persisted flag makes the switch to a one-minute interval happen only once: later
            // ticks with no token return without rescheduling, and previousSyncInterval keeps the
            // interval in force before the switch.
            if (!preferences.getBoolean("hmacFailureSync", false)) {
                previousSyncInterval = syncInterval;
                String minuteString = "1";
                syncInterval = minuteString;
                preferences.edit().putBoolean("hmacFailureSync", true).apply();
                scheduleFetch();
            }
            return;
        } else if (preferences.getBoolean("hmacFailureSync", false)) {
            preferences.edit().putBoolean("hmacFailureSync", false).apply();
            syncInterval = previousSyncInterval;
            scheduleFetch();
        }

        // The header signs the token bytes as the body, with the app package name as group id and
        // the device UID.
        HMACHeader.Builder builder = new HMACHeader.Builder();
        builder.setBody(hmacArray);
        builder.setGroupId(BaseSdkApplication.getAppContext().getPackageName());
        builder.setDeviceUid(deviceUid);
        HMACHeader hmacHeader = builder.build();

        FetchDtrFromEndpoint fetchDtrFromEndpoint = new FetchDtrFromEndpoint(hmacHeader,etag);

        try {
            fetchDtrFromEndpoint.send();

            // The time is recorded for every reply, not only 200, so scheduleFetch measures from
            // the last completed request.
            preferences.edit().putLong("tunnelConfigEndpointLastFetchTime", System.currentTimeMillis()).apply();

            BasicTunnelLogs.getInstance().info("Tunnel Configuration sync resulted in " + fetchDtrFromEndpoint.getResponseStatusCode());

            VpnLogger.debug("FDFES: Got response from Tunnel Config endpoint " + fetchDtrFromEndpoint.getResponseStatusCode());

            switch (fetchDtrFromEndpoint.getResponseStatusCode()) {
                case HttpURLConnection.HTTP_OK:    // HTTP 200
                    JSONObject obj = fetchDtrFromEndpoint.getResponse();
                    VpnLogger.debug( "FDFES: Got response from Tunnel Config endpoint " + obj.toString());
                    // Order matters: updateConfigIfChanged compares against the JSON stored by the
                    // previous fetch, so it must run before the new JSON is written, and
                    // getLatestSyncInterval then reads the server interval from the newly written
                    // JSON.
                    this.updateConfigIfChanged(TunnelConfigSyncManager.parseTunnelConfig(obj.toString()));
                    preferences.edit().putString("tunnelConfigEndpointJsonResponse", obj.toString()).apply();
                    this.updateSyncInterval(this.getLatestSyncInterval());
                    break;
                // Non-200 codes only log; the stored config and the interval stay as they were.
                case HttpURLConnection.HTTP_NO_CONTENT:    // HTTP 204
                    VpnLogger.debug("FDFES: Received 204 from Tunnel Config endpoint, FF is disabled");
                    break;

                case HttpURLConnection.HTTP_NOT_MODIFIED:    // HTTP 304
                    VpnLogger.debug("FDFES: Received 304 from Tunnel Config endpoint, DTR not modified");
                    break;

                case HttpURLConnection.HTTP_NOT_FOUND:    // HTTP 404
                    VpnLogger.debug("FDFES: Received 404 from Tunnel Config endpoint");
                    break;

                case HttpURLConnection.HTTP_UNAVAILABLE:    // HTTP 503
                    break;

                default:
                    VpnLogger.info("FDFES: Got response code from Tunnel Config endpoint " + fetchDtrFromEndpoint.getResponseStatusCode());
            }
        } catch (MalformedURLException e) {
            VpnLogger.errorWithException("FDFES: Got MalformedURLException when sending request ", e);
        }
    }


    private void updateConfigIfChanged(TunnelConfigApi tunnelConfigApi) {
        StateStore stateStore = StateStore.getInstance();
        NativeServerConfig serverConfig = null;

        // Without a selected profile there is nothing to update.
        if (stateStore.getSelectedProfileId() != null) {
            serverConfig = stateStore.getVpnProfilesManager().getServerConfig(stateStore.getSelectedProfileId());
        }

        if (serverConfig == null) {
            VpnLogger.info("FDFES: Server Config is NULL");
        } else {
            SharedPreferences preferences = SdkContextHolder.getInstance().getPreferences();
            String storedTunnelConfigJsonResponse = preferences.getString("tunnelConfigEndpointJsonResponse", "");

            // No previous response is stored, as after clearStoredConfig, so the config is applied
            // without any comparison.
            if (storedTunnelConfigJsonResponse.isEmpty()) {
                VpnLogger.info("FDFES: Tunnel Config JSON Response not present");
                applyConfig(serverConfig, tunnelConfigApi);

                StateStore.getInstance().getEventSender().send(TunnelEventsContract.obtain(
                        TunnelEventsContract.EventType.TUNNEL_PROFILE_UPDATED));
            } else {
                TunnelConfigApi storedTunnelConfigApi = TunnelConfigSyncManager.parseTunnelConfig(storedTunnelConfigJsonResponse);

                if (storedTunnelConfigApi == null || tunnelConfigApi == null) {
                    VpnLogger.error("FDFES: Current or Latest Tunnel Config NULL");
                    return;
                }

                //we will only update the gateway or DTR if anyone of them has changed
                if (!tunnelConfigApi.deviceTrafficRuleSet.tunnelMode.equals(storedTunnelConfigApi.deviceTrafficRuleSet.tunnelMode) ||
                        Integer.parseInt(tunnelConfigApi.meta.deviceTrafficRuleSetMeta.version) >
                                Integer.parseInt(storedTunnelConfigApi.meta.deviceTrafficRuleSetMeta.version) ||
                        !tunnelConfigApi.meta.gatewayMeta.version.equals(storedTunnelConfigApi.meta.gatewayMeta.version)) {
                    // Reached when the tunnel mode strings differ, the new DTR version is
                    // numerically greater, or the gateway version strings differ. For example,
                    // stored DTR 3 and new 4 applies, while new 3 with the same mode and gateway
                    // changes nothing. DTR versions must parse as integers.
                    VpnLogger.info("FDFES: Tunnel Mode or DTR Verion or Gateway Version changed, updating configuration");
                    applyConfig(serverConfig, tunnelConfigApi);

                    StateStore.getInstance().getEventSender().send(TunnelEventsContract.obtain(
                            TunnelEventsContract.EventType.TUNNEL_PROFILE_UPDATED));
                }
            }
        }
    }

    /**
     * Scheduler callback that hands the fetch to the task queue rather than running it inline.
     */
    @Override
    public void onTick() {
        VpnLogger.debug("FDFES: notifyIntervalReached, fetching DTR");
        fetchDtrAsync();
    }

    public void cancelFetch() {
        VpnLogger.debug("FDFES: Cancelling Fetch Dtr from Endpoint.");
        getFetchTask().stop();
    }

    /**
     * Stops the scheduler, sets the interval to "0" and the etag to empty, and removes the stored
     * response and fetch time.
     */
    public void cleanup() {
        //reset values and shared pref
        VpnLogger.debug("FDFES: Cleanup DTR Configuration.");
        TunnelConfigSyncManager.getInstance().cancelFetch();
        TunnelConfigSyncManager.getInstance().resetState();
        clearStoredConfig();
    }

    /**
     * With both keys gone, the next 200 reply is applied unconditionally, and the next
     * scheduleFetch sees a last fetch time of 0 and starts at once.
     */
    public void clearStoredConfig() {
        VpnLogger.debug("FDFES: Clearing stored DTR Configuration.");
        SharedPreferences preferences = SdkContextHolder.getInstance().getPreferences();
        preferences.edit().remove("tunnelConfigEndpointLastFetchTime").apply();
        preferences.edit().remove("tunnelConfigEndpointJsonResponse").apply();
    }

    /**
     * Synchronized so concurrent callers share one scheduler, which calls back into onTick.
     */
    public synchronized TaskScheduler getFetchTask() {
        if (fetcher == null) {
            fetcher = new TaskScheduler(this);
        }
        return fetcher;
    }

    /**
     * Picks the next interval in this order: the client setting if it is non-empty and not "240",
     * else the server's configuration.syncInterval from the stored JSON under the same test, else
     * "240". If the chosen value equals the current interval, the current one is returned. For
     * example, client "30" with current "0" gives "30", and an empty client with server 60 and
     * current "60" gives "60".
     */
    public String getLatestSyncInterval() {
        String storedTunnelConfigJsonResponse = "";
        String clientSyncInterval = "";
        String syncInterval = "";
        SharedPreferences preferences = SdkContextHolder.getInstance().getPreferences();
        storedTunnelConfigJsonResponse = preferences.getString("tunnelConfigEndpointJsonResponse", "");
        clientSyncInterval = PreferenceStore.getInstance().getString("ClientSyncInterval");
        if (GeneralUtil.isNotEmpty(storedTunnelConfigJsonResponse)) {
            TunnelConfigApi storedTunnelConfigApi = TunnelConfigSyncManager.parseTunnelConfig(storedTunnelConfigJsonResponse);
            if (storedTunnelConfigApi != null)
                syncInterval =  Integer.toString(storedTunnelConfigApi.configuration.syncInterval);
        }

        // A client value of "240" falls through to the server check rather than being returned.
        if (GeneralUtil.isNotEmpty(clientSyncInterval) && !clientSyncInterval.equals("240")) {
            if (!this.syncInterval.equals(clientSyncInterval)) {
                VpnLogger.debug("FDFES: getLatestSyncInterval returns " + clientSyncInterval);
                return clientSyncInterval;
            }
        } else if (GeneralUtil.isNotEmpty(syncInterval) && !syncInterval.equals("240")) {
            if (!this.syncInterval.equals(syncInterval)) {
                VpnLogger.debug("FDFES: getLatestSyncInterval returns " + syncInterval);
                return syncInterval;
            }
        } else if (!this.syncInterval.equals("240")) {
            VpnLogger.debug("FDFES: getLatestSyncInterval returns " + "240");
            return "240";
        }
        VpnLogger.debug("FDFES: getLatestSyncInterval returns " + this.syncInterval);
        return this.syncInterval;
    }

    /**
     * True only with a non-empty etag and a positive interval, so it is false after resetState; a
     * non-numeric interval throws NumberFormatException.
     */
    public boolean isDtrValid() {
        return (this.etag != null && !this.etag.isEmpty()) && (Integer.valueOf(this.syncInterval).intValue() > Integer.valueOf(MINUTE_STRING_0).intValue());
    }

    public void resetState() {
        syncInterval = MINUTE_STRING_0;
        etag = "";
    }

    public void scheduleFetch() {

        // Converts minutes to milliseconds, e.g. "60" gives 3,600,000. The int product wraps
        // negative above 35791 minutes, and a negative value always takes the immediate branch
        // below.
        int intervalMillis = Integer.parseInt(syncInterval) * 60 * 1000;
        long lastFetchTime = SdkContextHolder.getInstance().getPreferences().getLong("tunnelConfigEndpointLastFetchTime", 0);

        // check if it has been longer than the interval since we last fetched.
        long timeSinceLastFetch = Math.abs(System.currentTimeMillis() - lastFetchTime);
        // abs keeps a stored time later than now from giving a negative elapsed time, and the
        // default of 0 for a missing fetch time makes the elapsed time large, so a first fetch
        // starts at once.
        if (timeSinceLastFetch > intervalMillis) {
            VpnLogger.debug("FDFES: Starting fetch DTR from endpoint now.");
            getFetchTask().startImmediately((long)intervalMillis);
        } else {
            // wait until this fetch time arrives.
            VpnLogger.debug("FDFES: Scheduling fetch DTR from endpoint for later.");
            // The full interval is passed as the delay, not the time remaining since the last
            // fetch.
            getFetchTask().startDelayed((long)intervalMillis);
        }
    }


    public void setSyncInterval(String syncInterval) {
        this.syncInterval = syncInterval;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    /**
     * Applies the stored endpoint config to a profile only when its DTR version is strictly
     * greater than the profile's, e.g. stored 5 over profile 4; equal versions leave the profile
     * alone. Unlike applyConfig, it skips custom settings and the allowlist check.
     */
    public void updateDtrIfNewer(NativeServerConfig serverConfig) {
        SharedPreferences preferences = SdkContextHolder.getInstance().getPreferences();
        String storedTunnelConfigJsonResponse = preferences.getString("tunnelConfigEndpointJsonResponse", "");

        if (!storedTunnelConfigJsonResponse.isEmpty()) {
            TunnelConfigApi storedTunnelConfig = TunnelConfigSyncManager.parseTunnelConfig(storedTunnelConfigJsonResponse);

            if (storedTunnelConfig != null && serverConfig != null) {
                if (!GeneralUtil.isNotEmpty(serverConfig.getDtrVersionInProfile())) {
                    VpnLogger.error("FDFES: DTR Version in Profile invalid");
                    return;
                }

                if (Integer.parseInt(storedTunnelConfig.meta.deviceTrafficRuleSetMeta.version) >
                        Integer.parseInt(serverConfig.getDtrVersionInProfile())) {
                    VpnLogger.info("FDFES: Updating the DTR with the config received from API endpoint");
                    updateTrafficRules(serverConfig,storedTunnelConfig);
                    updateServerConfig(serverConfig,storedTunnelConfig);
                }

            } else {
                VpnLogger.error("FDFES: API Config or Server Config is null");
            }
        }
    }

    /**
     * Replaces the root list with every non-null certificate in PEM form. A certificate marked
     * active also becomes the server root, with the last one winning, and if none is active the
     * existing root is kept. Port and host come from the gateway.
     */
    public void updateServerConfig(NativeServerConfig serverConfig,TunnelConfigApi tunnelConfig) {
        VpnLogger.info("FDFES: Updated Server Config from API endpoint");

        serverConfig.clearServerRootList();
        for (TlsServerCertificate tlsServerCertificate : tunnelConfig.gateway.tlsServerCertificates) {
            if (tlsServerCertificate != null) {
                serverConfig.addToServerRootList(ProfileParserUtil.getPEMFormattedCert(tlsServerCertificate.certificate, 1));
                if (Boolean.TRUE.equals(tlsServerCertificate.active)) {
                    serverConfig.setServerRoot(ProfileParserUtil.getPEMFormattedCert(tlsServerCertificate.certificate, 1));
                }
            }
        }
        serverConfig.setServerPort(tunnelConfig.gateway.port);
        serverConfig.setServerAddress(tunnelConfig.gateway.host);
    }


    public void updateSyncInterval(String syncInterval) {
        // Empty values are ignored and the comparison ignores case, so only a real change
        // reschedules.
        if (GeneralUtil.isNotEmpty(syncInterval) && !this.syncInterval.equalsIgnoreCase(syncInterval)) {
            VpnLogger.info("FDFES: Updating sync interval to " + syncInterval);
            this.syncInterval = syncInterval;
            scheduleFetch();
        }
    }

    /**
     * A null profile makes this a no-op. Rules go first, then custom settings and the allowlist
     * check, then the gateway and certificates.
     */
    public void applyConfig(NativeServerConfig serverConfig, TunnelConfigApi tunnelConfig) {
        if (serverConfig != null) {
            updateTrafficRules(serverConfig,tunnelConfig);
            ProfileParserUtil.addCustomSettingsToProfile(serverConfig);
            ProfileParserUtil.checkIfAnchorAppIsAllowlisted(serverConfig,ProfileParserUtil.getSDKManagerSubset());
            //should we also update device id url here?
            updateServerConfig(serverConfig, tunnelConfig);
        }
    }

    //update dtr rules
    public void updateTrafficRules(NativeServerConfig serverConfig,TunnelConfigApi tunnelConfig) {

        VpnLogger.info("FDFES: Updating the Traffic Rules from API endpoint");

        // Rules are rebuilt from scratch each time, not merged.
        serverConfig.clearTrafficRules();

        serverConfig.setDefaultTrafficAction(TrafficRuleInfo.trafficActionStringToInt(tunnelConfig.deviceTrafficRuleSet.defaultAction));

        // Any tunnel mode other than these two leaves the full-device setting unchanged.
        if (tunnelConfig.deviceTrafficRuleSet.tunnelMode.equals("PERAPP_TUNNEL")) {
            serverConfig.setFullDevice(false);
        } else if (tunnelConfig.deviceTrafficRuleSet.tunnelMode.equals("FULL_TUNNEL")) {
            serverConfig.setFullDevice(true);
        }

        // Only the first payload entry is read, so the payload must hold at least one. Null rules
        // are skipped, and so are rules with neither all apps nor any package.
        for (Rule rule : tunnelConfig.deviceTrafficRuleSet.payload.get(0).rules) {
            if (rule != null) {
                TrafficRuleInfo trafficRuleInfo = TrafficRuleInfo.convert(rule);
                if (trafficRuleInfo.getIsAllApps() || trafficRuleInfo.getPackagesInfoArray().length > 0) {
                    serverConfig.addTrafficRule(trafficRuleInfo);
                }
            }
        }
    }
}
