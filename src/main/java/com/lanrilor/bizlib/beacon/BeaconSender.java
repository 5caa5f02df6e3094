/*
 * Sends one beacon as a Callable on the background task queue. It builds a BeaconMessage, sends it
 * inside a SecureMessage over the given channel, and passes the parsed status to the AppSettings
 * callbacks. On success it stores the console version from the x-aw-version header and the
 * server's Date header as epoch millis. A precondition-failed status resets the secure channel
 * instead. call turns any exception into a false result, so the returned Future never ends
 * exceptionally from this code.
 */
package com.lanrilor.bizlib.beacon;

import android.content.Context;

import com.lanrilor.net.HttpPostMessage;
import com.lanrilor.net.securechannel.SecureChannelConfig;
import com.lanrilor.net.securechannel.SecureMessage;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.DateParser;

import java.net.MalformedURLException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import app.beacon.api.AppSettings;
import app.beacon.channel.SecureChannelFactory;
import app.taskqueue.BackgroundTasks;

public class BeaconSender implements Callable<Boolean> {
    private static final String logTag = "c";
    private final String serverUrl;
    private final AppSettings callbacks;
    private final BeaconPayloadBuilder payloadBuilder;
    private final Context context;
    private app.beacon.api.SecureChannelConfig secureChannelConfig;
    private SecureChannelConfig channel;

    public BeaconSender(final Context context, final String serverUrl, final AppSettings callbacks,
                        final BeaconPayloadBuilder payloadBuilder, SecureChannelConfig channel) {
        this.context = context;
        this.serverUrl = serverUrl;
        this.callbacks = callbacks;
        this.payloadBuilder = payloadBuilder;
        this.channel = channel;
    }

    /**
     * extractVersion returns a version made of 2, 3 or 4 parts.
     *
     * @param fullVersion like 1901.0.0.1
     * @return 1901.0.0.1,  398.1.2 or 700.5 depending on the input.
     */
    private String extractVersion(String fullVersion) {
        // Example: "1901.0.0.1" has four parts and comes back whole. "1.2.3.4.5" and a bare "7"
        // both give "". An empty header also gives "", because splitting it yields one empty part.
        String[] versions = fullVersion.split("\\.");
        if (versions == null) return "";

        switch (versions.length) {
            case 4:
                return versions[0] + "." + versions[1] + "." + versions[2] + "." + versions[3];
            case 3:
                return versions[0] + "." + versions[1] + "." + versions[2];
            case 2:
                return versions[0] + "." + versions[1];
            default:
                return "";
        }
    }

    /**
     * Returns "" for a null message or a header with no values, so callers can test the length
     * instead of checking for null.
     */
    private String firstHeaderValue(HttpPostMessage message, String headerName) {
        if (message == null)
            return "";

        final List<String> headerValues = message.getHeaderValue(headerName);

        if (headerValues.isEmpty())
            return "";

        return headerValues.get(0);
    }

    /**
     * Sends an online beacon message to the server.
     * The message is sent in a background thread.
     *
     * @param callbacks an instance that implements {@link AppSettings}.
     */
    public static Future<?> submit(final Context context, final String serviceUrl, final AppSettings callbacks,
                                   final BeaconPayloadBuilder payloadBuilder, SecureChannelConfig channel) {
        // The sender is created per call, and the task runs on the background queue. The caller
        // gets the Future only to wait for or cancel the send.
        return BackgroundTasks.submit(new BeaconSender(context, serviceUrl, callbacks, payloadBuilder, channel));
    }

    private boolean sendBeacon() {
        // Each send builds a new message, so response state from an earlier beacon is never
        // reused.
        BeaconMessage beaconMessage = new BeaconMessage(serverUrl, payloadBuilder, this.callbacks.getBeaconServerAddress());

        if (channel == null) {
            if (secureChannelConfig != null) {
                channel = SecureChannelFactory.createChannelConfig(context, secureChannelConfig);
            }
        }

        // The beacon is sent as the inner message of the SecureMessage over the channel. The
        // response headers are read from the outer SecureMessage below.
        SecureMessage secureMessage = new SecureMessage(channel, beaconMessage);
        try {
            AppLogger.infoWithTag(logTag, "Sending beacon message..");
            secureMessage.send();
            // The status is reported for every reply, including failures, before success is
            // decided.
            callbacks.onBeaconResponse(beaconMessage.getResponseStatus());

            if (beaconMessage.isSuccess()) {
                AppLogger.debugWithTag(logTag, "Beacon sent successfully to server");
                String console_version = firstHeaderValue(secureMessage, "x-aw-version");
                console_version = extractVersion(console_version);
                if (console_version.length() > 0) { //don't overwrite existing version information
                    callbacks.setConsoleVersion(console_version);
                }
                // The Date header is parsed with the HTTP date pattern, and the result is stored
                // as milliseconds since the epoch.
                Date serverDate = DateParser.parseDate(firstHeaderValue(secureMessage, "Date"), "EEE, dd MMM yyyy HH:mm:ss z");
                callbacks.setBeaconReceivedOn(serverDate.getTime());
            } else {
                AppLogger.warnWithTag(logTag, "Beacon sending failed");
                if (beaconMessage.getResponseStatus() == BeaconResponseStatusCode.HTTP_PRECON_FAILED) {
                    // Only the precondition-failed status triggers a channel reset. Other failures
                    // are just logged.
                    callbacks.resetSecureChannel(context);
                }
            }

            return beaconMessage.isSuccess();
        } catch (MalformedURLException e) {
            AppLogger.errorWithTagAndThrowable(logTag, "Malformed URL, check settings.", e);
            return false;
        }
    }

    @Override
    public Boolean call() {
        AppLogger.verboseWithTag(logTag, "Beacon callable start");
        try {
            return sendBeacon();
        } catch (Exception e) {
            AppLogger.errorWithTagAndThrowable(logTag, "Exception in sending Beacon.", e);
            AppLogger.verboseWithTag(logTag, "Beacon callable exit");
            return false;
        }
    }

}
