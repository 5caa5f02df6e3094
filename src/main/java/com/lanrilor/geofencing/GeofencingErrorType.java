package com.lanrilor.geofencing;

/**
 * Why geofencing could not tell whether the device is inside an allowed area.
 */
public enum GeofencingErrorType {
    GEOFENCING_LIMIT_ERROR,
    GPS_NETWORK_DISABLED_ERROR,
    GEOFENCING_FIX_ERROR,
    LOCATION_PERMISSION_ERROR
}
