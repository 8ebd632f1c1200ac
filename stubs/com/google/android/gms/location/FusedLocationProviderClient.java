// This project's stand-in for Google Play services location (FusedLocationProviderClient): the last
// location comes from the platform LocationManager, GPS first, then network; null when there is
// none or location permission is missing.
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    public Task<Location> getLastLocation() {
        Task<Location> task = new Task<>();
        Location location = null;
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            try {
                location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            } catch (SecurityException e) {
                // coarse permission only: GPS is not readable
            }
            if (location == null) location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        // Done before returning, unlike the SDK's asynchronous task; listeners still run via the
        // main looper.
        task.setResult(location);
        return task;
    }
}
