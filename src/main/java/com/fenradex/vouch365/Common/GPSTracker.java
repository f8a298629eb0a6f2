/*
 * Reads a position once, in the constructor: getLocation checks permissions, picks the enabled
 * providers, prefers the GPS last-known fix and falls back to the network one. It stores the
 * result in fields that the getters return. Nothing updates the fields afterwards, so a fresh
 * reading needs a new instance.
 */
package com.fenradex.vouch365.Common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

/**
 * The device's last known position. Without a location permission, or with every provider off,
 * canGetLocation() is false and the coordinates stay 0.0; nothing is thrown.
 */
public class GPSTracker {

    private Context mContext;
    /**
     * Set true as soon as at least one usable provider is enabled, even if neither has a
     * last-known fix, so true with 0.0 coordinates can mean no fix was available.
     */
    private boolean canGetLocation = false;
    private double latitude = 0.0;
    private double longitude = 0.0;

    public GPSTracker(Context context) {
        this.mContext = context;
        getLocation();
    }

    private void getLocation() {
        boolean fine = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarse = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!fine && !coarse) {
            return;
        }
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        try {
            // The GPS provider is consulted only with fine permission; coarse permission alone
            // leaves just the network provider.
            boolean isGPSEnabled = fine && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (!isGPSEnabled && !isNetworkEnabled) {
                return;
            }
            canGetLocation = true;
            Location location = null;
            if (isGPSEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            // The network fix is used only when GPS gave none.
            if (location == null && isNetworkEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        } catch (SecurityException e) {
            // Reached if a provider call is refused despite the earlier permission check; the flag
            // is cleared and the coordinates stay at 0.0.
            canGetLocation = false;
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Distance in metres between two points.
     */
    public float getDistanceBetweenTwoPoints(double lat1, double lon1, double lat2, double lon2) {
        float[] results = new float[1];
        // distanceBetween writes the distance into results[0]; a one-element array is enough
        // because no bearings are asked for.
        Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        return results[0];
    }
}
