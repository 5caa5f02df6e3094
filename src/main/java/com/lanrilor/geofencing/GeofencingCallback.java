/*
 * Lets the host app receive GeofencingManager's permission prompts, errors, limit violations,
 * settings prompts and the geofence-entered event.
 */
package com.lanrilor.geofencing;

import android.app.Activity;

import androidx.annotation.NonNull;

public interface GeofencingCallback
{

    void onError(@NonNull  Activity activity, @NonNull GeofencingErrorType exception);

    void onLimitViolation(@NonNull Activity activity, @NonNull GeofencingErrorType message);

    void onPermissionNeeded(@NonNull Activity activity);

    void onGeofenceEntered();
    
    void onSettingsRequired(@NonNull Activity activity);
}
