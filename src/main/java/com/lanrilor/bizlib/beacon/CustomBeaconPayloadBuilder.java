/*
 * Concrete beacon payload builder that adds the caller's custom fields, the app's package name as
 * BundleId and its version name as the app version. It supplies no location. The user, device and
 * extra hooks add nothing.
 */
package com.lanrilor.bizlib.beacon;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.lanrilor.util.PackageUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomBeaconPayloadBuilder extends BeaconPayloadBuilder {

    private Map<String, String> customFields;

    /**
     * customFields is assigned after super returns. The base constructor's getAppName call runs
     * before this line, and getAppName here does not read customFields.
     */
    public CustomBeaconPayloadBuilder(Context context, Map<String, String> customFields) {
        super(context);
        this.customFields = customFields;
    }

    @Override
    protected void addExtraFields(JSONObject payloadJson) throws JSONException {
    }

    @Override
    protected void addUserFields(JSONObject payloadJson) throws JSONException {
    }

    @Override
    protected void addCustomFields(JSONObject payloadJson) throws JSONException {
        if (customFields != null) {
            for (Map.Entry<String, String> entry : customFields.entrySet()) {
                // Entries whose key or value is null or empty are skipped. For example,
                // {"Region":"EU","Note":""} adds only Region.
                if (!(TextUtils.isEmpty(entry.getKey())) && !(TextUtils.isEmpty(entry.getValue()))) {
                    payloadJson.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    @Override
    protected void addDeviceFields(JSONObject payloadJson) throws JSONException {
    }

    @Override
    protected void addBundleFields(JSONObject payloadJson) throws JSONException {
        payloadJson.put("BundleId", context.getPackageName());
    }

    @Override
    protected String getAppName() {
        // An empty or null version name is replaced by "Unknown", so AWVersion is always present
        // in the payload.
        String version = PackageUtils.getVersionName(context, context.getPackageName());
        if (TextUtils.isEmpty(version)) {
            version = "Unknown";
        }
        return version;
    }

    @Override
    protected Location getLocation() {
        return null;
    }
}
