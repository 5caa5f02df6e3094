package com.lanrilor.geofencing;

import android.app.Activity;
import android.location.Location;

import androidx.annotation.NonNull;

import com.lanrilor.login.session.LoginSessionManager;
import com.lanrilor.sdk.configuration.Configuration2;
import com.lanrilor.sdk.configuration.GeofenceArea;
import com.lanrilor.sdk.context.SdkContextHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Singleton that reads geofence settings, drives the location listener, and reports outcomes to
 * the callback against the most recent activity.
 */
public class GeofencingManager
{
    private static GeofencingManager instance;

    /**
     * Callback used to report errors and events.
     */
    private GeofencingCallback callback;

    /**
     * Internal Location Listener for the geofence state management.
     */
    GeofenceLocationListener locationListener = new GeofenceLocationListener();

    /**
     * Internal references to latest starting content and status
     */
    private WeakReference<Activity> activityRef = new WeakReference<>(null);
    /**
     * True after a permission request was issued and not yet satisfied; it suppresses asking the
     * user a second time from start.
     */
    private boolean permissionRequested = false;

    /**
     * Private Constructor to implement the singleton pattern and maintain the internal state of this
     * class.
     */
    private GeofencingManager()
    {
    }

    /**
     * This method returns the singleton (self) instance, creating it as needed at the first call.
     *
     * @return A singleton instance of the Class GeofencingManager.
     */
    public synchronized static GeofencingManager getInstance()
    {
        if (instance == null)
        {
            instance = new GeofencingManager();
        }

        return instance;
    }

    /**
     * Sets the callback that receives the geofencing outcomes.
     *
     * @param callback The callback to notify.
     */
    public void setCallback(GeofencingCallback callback)
    {
        this.callback = callback;
    }

    /**
     * This method is when the geofencing service needs to start processing.
     *
     * @param context The context to store as a WeakReference for notifications.
     */
    public void start(Activity context)
    {

        // A null activity is ignored so the stored weak reference keeps its previous value.
        if (context == null)
        {
            return;
        }

        // Store the last used activity context. Since we hold a weak reference they will never leak.
        activityRef = new WeakReference<>(context);

        // Obtain and identify if the settings are available
        Configuration2 settings = SdkContextHolder.getInstance().getConfiguration();

        // Location work is needed only when geofencing is enabled and at least one area is
        // configured.
        boolean geofenceEnabled = settings.getBoolean("GeofencingSettingsV2", "EnableGeofencing");
        int geofenceCount = settings.getInt("GeofencingSettingsV2", "GeofenceAreaCount");

        // Pre-conditions for the geofencing avoiding to start the location listener when not required.
        boolean geofenceNeedsToDetermineLocation = geofenceEnabled && geofenceCount > 0;

        if (geofenceNeedsToDetermineLocation)
        {
            // Check the location permission, requesting it only if it was not requested before.
            permissionRequested = !locationListener.requestLocationPermission(context, permissionRequested);

            if (permissionRequested)
            {
                // Pass control to the callback
                notifyPermissionNeeded();
            }
            else
            {
                // Handle the outcome of the permission
                handleLocationState(true, context, false);
            }
        }

    }

    /**
     * Returns true as soon as the location is within the radius of any area; zero areas yields
     * false. It reads GeofenceAreaCount entries, so the entries list must hold at least that many
     * items.
     */
    public boolean isWithinGeofence(Location currentLocation)
    {
        // Obtain and identify if the settings are available
        Configuration2 settings = SdkContextHolder.getInstance().getConfiguration();
        boolean isWithinRestrictedArea = false;
        ArrayList<GeofenceArea> geofenceAreas = settings.getSettingsEntries();
        int geofenceCount = settings.getInt("GeofencingSettingsV2", "GeofenceAreaCount");

        // Loop through the available geofence areas.
        for (int idx = 0; idx < geofenceCount; idx++)
        {
            // Assign values from coordinates and radius
            double cx = geofenceAreas.get(idx).getCenterX();
            double cy = geofenceAreas.get(idx).getCenterY();
            double radius = geofenceAreas.get(idx).getRadius();

            // Create the location using the available references.
            Location restrictedArea = new Location("console");
            // CenterX is used as latitude and CenterY as longitude.
            restrictedArea.setLatitude(cx);
            restrictedArea.setLongitude(cy);

            // Calculate the actual distance between the geo-fence and the current location
            double distance = currentLocation.distanceTo(restrictedArea);

            // This statement defines a circle in a radius of the provided coordinates.
            if (distance > radius)
            {
                isWithinRestrictedArea = false;
            }
            else
            {
                isWithinRestrictedArea = true;
                break;
            }
        }


        return isWithinRestrictedArea;
    }

    /**
     * Each fix is checked only while geofencing is configured and the user is logged in; otherwise
     * tracking stops, and without a live activity the login state cannot be read, so it also
     * counts as logged out.
     */
    public void onLocationUpdate(Location location)
    {
        Configuration2 settings = SdkContextHolder.getInstance().getConfiguration();
        boolean geofenceEnabled = settings.getBoolean("GeofencingSettingsV2", "EnableGeofencing");
        int geofenceCount = settings.getInt("GeofencingSettingsV2", "GeofenceAreaCount");
        boolean userLoggedIn = false;
        Activity activity = activityRef.get();
        if (activity != null)
        {
            userLoggedIn = LoginSessionManager.getInstance(activity).hasValidSession();
        }

        if (geofenceEnabled && geofenceCount > 0 && userLoggedIn)
        {
            locationListener.setLastLocation(location);
            if (!getInstance().isWithinGeofence(location))
            {
                getInstance().reportLimitViolation(GeofencingErrorType.GEOFENCING_LIMIT_ERROR);
            }
        }
        else
        {
            if(activity != null) {
                getInstance().stopLocationTracking(activity);
            }
        }
    }

    /**
     * This method handle the outcome of the request permission of location and geofencing detection
     * management.
     *
     * @param permissionGranted The flag indicating if the permission was allowed by the user.
     * @param context           The activity holding the reference.
     * @param requestingSecond  Whether the permission was already requested; if so, a permission error is reported.
     */
    public void handleLocationState(boolean permissionGranted, @NonNull Activity context, boolean requestingSecond)
    {

        // First set of conditions to obtain the permission of the current location.
        if (permissionGranted)
        {
            // Start listening for location updates.
            locationListener.startLocationUpdates(context);

            // Capture the location when the location listener is active.
            if (locationListener.isActive())
            {
                    // A fix at exactly latitude 0 and longitude 0 is treated as missing, the same
                    // as null.
                    Location lastKnownLocation = locationListener.getLastKnownLocation(context);

                    // Ensure the location is valid.
                    if (lastKnownLocation == null ||
                            (Double.compare(lastKnownLocation.getLatitude(), 0.0) ==0  &&
                             Double.compare(lastKnownLocation.getLongitude(), 0.0) ==0  ))
                    {
                        // No usable location is available, so report the error.
                        reportError(GeofencingErrorType.GPS_NETWORK_DISABLED_ERROR);
                    }
                    else if (isWithinGeofence(lastKnownLocation))
                        {

                        notifyGeofenceEntered();
                        // Clearing the flag lets a later start ask for permission again.
                        permissionRequested = false;
                    }
                    else
                        {
                            reportLimitViolation(GeofencingErrorType.GEOFENCING_LIMIT_ERROR);
                        }

            }
            else
            {
                // No provider was enabled, so no updates were registered.
                reportError(GeofencingErrorType.GEOFENCING_FIX_ERROR);
            }
        }// Second set of conditions to handle a permission that was not granted
        else
        {
            // requestingSecond false gives the caller another chance to ask; true means the user
            // already declined.
            if (!requestingSecond)
            {
                // Pass control to the callback
                notifyPermissionNeeded();
            }
            else
            {
                // Execution of error message as the user declines the permission
                reportError(GeofencingErrorType.LOCATION_PERMISSION_ERROR );
            }
        }
    }

    /**
     * The callbacks below are silently dropped when the activity has been collected or no callback
     * is set.
     */
    public void reportLimitViolation(GeofencingErrorType errorType)
    {
        // Retrieve the context from the weak reference
        Activity activity = activityRef.get();
        if (activity != null && callback != null)
        {
            callback.onLimitViolation(activity, errorType);
        }
    }

    public void reportError(GeofencingErrorType errorType)
    {
        // Retrieve the context from the weak reference
        Activity activity = activityRef.get();
        if (activity != null && callback != null)
        {
            callback.onError(activity, errorType);
        }
    }

    public void notifySettingsRequired()
    {
        // Retrieve the context from the weak reference
        Activity activity = activityRef.get();
        if (activity != null && callback != null)
        {
            callback.onSettingsRequired(activity);
        }
    }

    public void notifyPermissionNeeded()
    {
        // Retrieve the context from the weak reference
        Activity activity = activityRef.get();
        if (activity != null && callback != null)
        {
            callback.onPermissionNeeded(activity);
        }
    }

    /**
     * Unlike the other notifications, this one needs no live activity.
     */
    public void notifyGeofenceEntered()
    {
        if (callback != null)
        {
            callback.onGeofenceEntered();
        }
    }

    public void stopLocationTracking(Activity activity)
    {
        locationListener.stopLocationUpdates(activity);
    }
}
