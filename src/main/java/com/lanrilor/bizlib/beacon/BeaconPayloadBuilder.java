/*
 * Assembles the JSON body of a beacon as a template method. buildPayload writes the common device
 * fields in a fixed order and calls abstract hooks that let subclasses add user, device, extra,
 * custom and bundle fields. The whole object is then wrapped under a single "payLoad" key. The app
 * version, root-check result and IP address are captured once in the constructor. A fresh
 * transaction id and the current device details are read on every build.
 */
package com.lanrilor.bizlib.beacon;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.NetworkUtility;

import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.debug.AppEnvironment;

public abstract class BeaconPayloadBuilder {

    private final static String logTag = "b";
    private List<Integer> compromisedStatusCodes;
    private final String serialNumber;
    private String ipAddress;
    private final String awVersion;
    private final boolean gpsEnabled;
    protected final Context context;
    /**
     * Kept as the strings "true" or "false", not a boolean, and written to the payload in that
     * form.
     */
    protected String isCompromised;
    protected String friendlyName = "";
    private boolean ipRefreshPending;

    protected BeaconPayloadBuilder(Context context) {
        this.context = context;
        // getAppName is a subclass method called from this constructor, before the subclass's own
        // fields are assigned. It may only rely on context, which is why context is set on the
        // line above.
        this.awVersion = getAppName();

        boolean gpsEnabled = false;
        this.gpsEnabled = gpsEnabled;
        initCompromisedStatus();
        serialNumber = null;
        this.ipAddress = resolveIpAddress(context);
    }

    private String resolveIpAddress(Context context) {
        String ip = null;
        if (shouldResolveIp()) {
            ip = NetworkUtility.getCurrentIpAddress2(context);
        }
        return ip;
    }


    private void initCompromisedStatus() {
        compromisedStatusCodes = LanriLorDevice.rootCheckErrorCodes();
        // Example: an empty code list gives "false", while a list such as [2] gives "true" and is
        // sent as CompromisedStatusCodes.
        isCompromised = compromisedStatusCodes.isEmpty() ? "false" : "true";
    }

    protected abstract void addExtraFields(JSONObject payloadJson) throws JSONException;

    protected void addCompromisedStatus(JSONObject payloadJson) throws JSONException {
        payloadJson.put("IsCompromised", isCompromised);
        payloadJson.put("CompromisedStatusCodes", new JSONArray(compromisedStatusCodes));
    }

    protected abstract void addUserFields(JSONObject payloadJson) throws JSONException;

    protected abstract void addCustomFields(JSONObject payloadJson) throws JSONException;

    protected abstract void addDeviceFields(JSONObject payloadJson) throws JSONException;

    protected abstract void addBundleFields(JSONObject payloadJson) throws JSONException;

    /**
     * Subclasses return false to skip IP lookup. The IP is then null, and buildPayload leaves
     * IpAddress out.
     */
    protected boolean shouldResolveIp() {
        return true;
    }

    protected void addLocation(Location location, JSONObject payloadJson) {
        if (gpsEnabled && location != null) {
            JSONObject locationJson = new JSONObject();
            try {
                locationJson.put("Latitude", location.getLatitude());
                locationJson.put("Longitude", location.getLongitude());
                locationJson.put("SampleTime", location.getTime());
                locationJson.put("Altitude", location.getAltitude());
                locationJson.put("Speed", location.getSpeed());
                locationJson.put("Heading", location.getBearing());
                locationJson.put("MagneticVariation", 0);
                locationJson.put("FixQuality", location.getAccuracy());
                locationJson.put("FixType", 1);
                locationJson.put("SelectionType", 1);
                payloadJson.put("GPSData", locationJson);
            } catch (JSONException e) {
                AppLogger.errorThrowable("Exception", e);
            }
        }
    }

    protected abstract Location getLocation();

    protected abstract String getAppName();

    /**
     * Builds the JSON payload which is sent in the message.
     *
     * @return the JSON payload which is sent in the message.
     */
    public String buildPayload() {
        // Stays null when any put or hook throws JSONException, so callers receive null instead of
        // a partial payload.
        String payload = null;
        try {
            JSONObject jsonPayload = new JSONObject();

            addUserFields(jsonPayload);

            jsonPayload.put("FriendlyName", friendlyName);

            String deviceName = Build.BRAND + " " + Build.MODEL;
            jsonPayload.put("Name", deviceName);
            jsonPayload.put("DeviceType", 5);
            String beaconUid = LanriLorDevice.getAwDeviceUid(context);
            // Only the length of the device id is logged, not the id itself.
            AppLogger.infoWithTag(logTag, "beaconUid leangth = " + beaconUid.length());
            jsonPayload.put("DeviceIdentifier", beaconUid);
            // A new random UUID on each call, so two builds never share a transaction id.
            jsonPayload.put("TransactionIdentifier", UUID.randomUUID().toString());

            addDeviceFields(jsonPayload);

            addExtraFields(jsonPayload);

            // Later puts overwrite earlier keys. A custom field named "Name" replaces the brand
            // and model written above, but one named "Model" is replaced again by Build.MODEL on
            // the next line.
            addCustomFields(jsonPayload);

            jsonPayload.put("Model", Build.MODEL);
            jsonPayload.put("OsVersion", LanriLorDevice.getReleaseVersion());

            addCompromisedStatus(jsonPayload);

            if (ipRefreshPending) {
                this.ipAddress = resolveIpAddress(context);
            }

            if (null != ipAddress) {
                jsonPayload.put("IpAddress", ipAddress);

            }

            jsonPayload.put("AWVersion", awVersion);


            addBundleFields(jsonPayload);

            Location location = getLocation();
            addLocation(location, jsonPayload);

            if (null != serialNumber) {
                jsonPayload.put("SerialNumber", serialNumber);
            }

            // The finished fields are nested as {"payLoad": {...}}, and the string form of that
            // wrapper is returned.
            JSONObject junk = new JSONObject();
            junk.put("payLoad", jsonPayload);
            payload = junk.toString();

            // The full payload, including the IP and the device id, is logged only in debuggable
            // builds.
            if (AppEnvironment.isDebuggable()) {
                AppLogger.debugWithTag(logTag, "Beacon Message:" + payload);
            }

            ipRefreshPending = false;

        } catch (JSONException e) {
            AppLogger.errorWithTagAndThrowable(logTag, "Error in building beacon payload.", e);
        }
        return payload;
    }

}
