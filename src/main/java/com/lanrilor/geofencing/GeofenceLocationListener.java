/*
 * Wraps the Android LocationManager to feed device location fixes into GeofencingManager. A caller
 * first checks or requests ACCESS_FINE_LOCATION through requestLocationPermission, then calls
 * startLocationUpdates, which registers this object with the network and GPS providers and sets
 * active. Each fix is forwarded to the GeofencingManager singleton. getLastKnownLocation serves
 * the cached fix or fills it from the providers, and stopLocationUpdates unregisters.
 * locationManager is assigned only in startLocationUpdates, and getLastKnownLocation relies on it
 * being set.
 */
package com.lanrilor.geofencing;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanrilor.util.AppLogger;

public class GeofenceLocationListener implements LocationListener
{


    /**
     * Stays null until startLocationUpdates fetches it from the activity's system services.
     */
    LocationManager locationManager;
    /**
     * Cached fix, written by setLastLocation or filled lazily by getLastKnownLocation; once
     * non-null it is returned without asking the providers again.
     */
    Location lastLocation;

    /**
     * Set to true only when at least one provider is enabled at start; nothing in this class sets
     * it back to false.
     */
    boolean active;

    protected boolean isActive()
    {
        return active;
    }

    public GeofenceLocationListener()
    {
        active = false;
    }

    /**
     * Returns true only if the permission is already granted. Otherwise it prompts the user
     * (request code 500) unless suppressRequest is true, and still returns false, because the
     * user's answer arrives later through the activity's permission result callback.
     */
    public boolean requestLocationPermission(final Activity activity, final boolean suppressRequest)
    {

        boolean permissionGranted = false;
        // Check that the device has the permission to access location
        int permission = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION);
        if (permission == PackageManager.PERMISSION_GRANTED)
        {
            permissionGranted = true;

        }
        else if(!suppressRequest)
        {
            // Request permission only when not suppressed, otherwise return permission denied
            ActivityCompat.requestPermissions(activity, new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION }, 500);
        }

        return permissionGranted;
    }

    /**
     * Without the permission it returns the cached fix as is, which may be null. With the
     * permission the network provider is asked first and GPS only as a fallback. The result can
     * still be null if neither provider has a fix.
     */
    protected Location getLastKnownLocation(Activity activity)
    {
        // Check that the device has the permission to access location
        int permission = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION);
        if (permission == PackageManager.PERMISSION_GRANTED)
        {
            if (lastLocation == null)
            {
                if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                {
                    if (this.locationManager != null)
                    {
                        lastLocation = this.locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                }
            }

            // Checked again so that GPS is asked only when the network provider left the cache
            // empty.
            if (lastLocation == null)
            {
                if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                {
                    if (this.locationManager != null)
                    {
                        lastLocation = this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    }
                }
            }
        }

        return lastLocation;
    }

    protected void startLocationUpdates(Activity activity)
    {
        int permission = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION);

        if (activity != null && permission == PackageManager.PERMISSION_GRANTED)
        {
            try
            {

                locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                // Get location from GPS if GPS is enabled
                final boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                // Get location from Network Provider if Network is enabled
                final boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                // Request location from either Network or GPS or Both if enabled
                if (isGPSEnabled || isNetworkEnabled)
                {
                    // Set before registering, so the caller sees the listener as active as soon as
                    // either provider is enabled.
                    active = true;

                    // Request perpetual updates to location based on the provider
                    if (isNetworkEnabled)
                    {
                        // The 600000L interval is 10 minutes and 100.0F is metres. Both providers
                        // deliver to this same listener, so fixes may come from either one.
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                                600000L,
                                100.0F, this);
                    }
                    if (isGPSEnabled)
                    {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                                600000L,
                                100.0F, this);
                    }
                }
            }
            catch (IllegalStateException illegalState)
            {
                // The failure is only logged. active may already be true at this point.
                AppLogger.log("Exception in registering for location services");
            }

        }
    }

    /**
     * A single removeUpdates call detaches this listener from every provider it was registered
     * with. It does nothing without the permission or before startLocationUpdates has run, and it
     * leaves active unchanged.
     */
    protected void stopLocationUpdates(Activity activity)
    {
        int permission = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION);
        if (activity != null && permission == PackageManager.PERMISSION_GRANTED)
        {
            if (locationManager != null)
            {
                locationManager.removeUpdates(this);
            }
        }
    }

    /**
     * Overwrites the cache, so the next getLastKnownLocation call returns this fix instead of
     * querying the providers.
     */
    protected void setLastLocation(Location lastLocation)
    {
        this.lastLocation = lastLocation;
    }

    @Override
    public void onLocationChanged(Location location)
    {
        // The singleton caches the fix and checks the geofence only when geofencing is enabled,
        // areas exist and the session is valid. Otherwise it stops tracking.
        GeofencingManager.getInstance().onLocationUpdate(location);
    }

    @Override
    public void onProviderDisabled(String provider)
    {

    }

    @Override
    public void onProviderEnabled(String provider)
    {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {

    }

}
