/*
 * Supplies a beacon payload builder for given custom fields, plus the settings callbacks.
 */
package com.lanrilor.bizlib.beacon;

import java.util.Map;

import app.beacon.api.AppSettings;

public interface BeaconPayloadFactory {
    BeaconPayloadBuilder createPayloadBuilder(Map<String, String> customFields);
    AppSettings getCallbacks();
}
