package com.lanrilor.sdk.context;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanrilor.bizlib.beacon.BeaconPayloadBuilder;
import com.lanrilor.bizlib.beacon.BeaconPayloadFactory;
import com.lanrilor.bizlib.beacon.BeaconSender;
import com.lanrilor.bizlib.beacon.CustomBeaconPayloadBuilder;
import com.lanrilor.bizlib.beacon.SdkBeaconCallbacks;
import com.lanrilor.login.scheduler.TaskScheduler;
import com.lanrilor.net.securechannel.SecureChannelConfig;
import com.lanrilor.util.AppLogger;

import app.beacon.api.AppSettings;
import app.taskqueue.BackgroundTasks;
import app.taskqueue.ComplianceLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Sampling task for the SDK beacon thread.
 *
 */
public class BeaconSampler {
    private static final String TAG = "SDKBeaconSampler";

    private BeaconPayloadBuilder beacon;
    private Context context;
    private SharedPreferences prefs;
    private TaskScheduler sampler;
    private AppSettings beaconSource;
    private SecureChannelConfig channel;

    /**
     * Constructs a beacon sampler.
     *
     * @param context the Context
     */
    public BeaconSampler(Context context) {
        // This is the application context, so the BeaconPayloadFactory check below tests the
        // Application object.
        this.context = context.getApplicationContext();
        this.prefs = SdkContextHolder.getInstance().getSettingsPreferences();
    }

    /**
     * Creation is synchronized so that concurrent callers share one scheduler.
     */
    private synchronized TaskScheduler getSampler() {
        if (sampler == null) {
            sampler = new TaskScheduler(samplerCallback);
        }

        return sampler;
    }

    /**
     * Fields set in prepare are shared across ticks, so a failing tick may send with a builder
     * left from an earlier one.
     */
    private final TaskScheduler.Listener samplerCallback = new TaskScheduler.Listener() {

        private String userAgent;

        private void prepare() {
            if (context instanceof BeaconPayloadFactory) {
                BeaconPayloadFactory factory = (BeaconPayloadFactory) context;

                beacon = factory.createPayloadBuilder(getExtras());
                beaconSource = factory.getCallbacks();
            } else {
                beacon = new CustomBeaconPayloadBuilder(context, getExtras());
                beaconSource = new SdkBeaconCallbacks();
            }

            userAgent = getUserAgent();
            com.lanrilor.util.SecureChannelConfig secureChannelUtil = new com.lanrilor.util.SecureChannelConfig();
            channel = secureChannelUtil.getOrCreateSecureChannel(context);
        }

        @Override
        public void onTick() {
            // Preparation runs as a background task. On failure a beacon is still sent if a
            // builder exists, using a new default SecureChannelConfig instead of the prepared
            // channel.
            BackgroundTasks.post(() -> {
                prepare();
            }).then(new ComplianceLogger<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    BeaconSender.submit(context, userAgent, beaconSource, beacon, channel);
                }

                @Override
                public void onFailure(Exception e) {
                    if(beacon != null) {
                        BeaconSender.submit(context, userAgent, beaconSource, beacon, new SecureChannelConfig());
                    }
                }
            });
        }
    };

    /**
     * Returns null, not an empty map, when no push token is stored.
     */
    private Map<String, String> getExtras() {
        String token = prefs.getString("C2dmToken", null);
        Map<String, String> extras = new HashMap<>(1);

        if (!TextUtils.isEmpty(token)) {
            extras.put("C2dmToken", token);
        }

        return (extras.size() > 0 ? extras : null);
    }

    /**
     * Returns an empty string when no user agent is stored.
     */
    private String getUserAgent() {
        return SdkContextHolder.getInstance().getSettingsPreferences().getString("userAgent", "");
    }

    /**
     * Send the beacon a sample now.
     */
    public void sampleNow() {
        AppLogger.debugWithTag(TAG, "sampleNow() called");
        getSampler().restart(false);
    }

    /**
     * Schedules recurring samples of the beacon information.
     *
     * @param interval the interval to wait between samples
     */
    public void schedule(int interval) {
        // interval goes straight to startImmediately, and the log treats it as milliseconds.
        AppLogger.debugWithTag(TAG, "Beacon sampler will be triggered every " + interval + " milliseconds");
        getSampler().startImmediately(interval);
    }
}
