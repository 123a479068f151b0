/*
 * Delivers device location fixes to a GpsTrackerInterface callback. On Android N and later it
 * requests updates from the fused location provider and forwards each result's last location. On
 * older versions it registers itself as a LocationManager listener on the GPS provider and
 * forwards onLocationChanged directly. startTracking needs fine location permission or it returns
 * without registering anything, and stopTracking removes whichever registration matches the
 * running SDK. getLastLocation reads cached fixes from LocationManager whether or not tracking is
 * running.
 */
package com.veltalix.demorestaurant.util.sensor

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import androidx.core.app.ActivityCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.veltalix.demorestaurant.data.const_.AppConstants

class LocationListenerMgr(private val callback: GpsTrackerInterface,
                          private val context: Context) : LocationListener {

    /**
     * Last fix found by getLastLocation; it is kept across calls, so it is returned again when no
     * provider has a cached fix.
     */
    private var location: Location? = null

    var locationRequest: LocationRequest? = null

    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private var fusedLocationProviderClient: FusedLocationProviderClient? = null
    private var locationCallback: LocationCallback? = null

    private var hasGPS = false

    /**
     * The fused client and its callback are created only on Android N and later; below that they
     * stay null and tracking goes through LocationManager.
     */
    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)
            locationCallback = object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult) {
                    super.onLocationResult(locationResult)
                    callback.onLocationChanged(locationResult.lastLocation)
                }
            }
        }

        hasGPS = hasGpsSensor(context)
    }

    /**
     * A priority of 0 selects high accuracy; any other value is passed to the request unchanged.
     */
    fun startTracking(priority: Int) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Updates also need at least 3 metres of movement; both intervals come from
            // AppConstants.
            locationRequest = LocationRequest()
                    .setInterval(AppConstants.UPDATE_INTERVAL_IN_MILLISECONDS)
                    .setFastestInterval(AppConstants.FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS)
                    .setPriority(if (priority == 0) LocationRequest.PRIORITY_HIGH_ACCURACY else priority)
                    .setSmallestDisplacement(3f)

            // Results are delivered on the looper of the calling thread.
            fusedLocationProviderClient?.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper())
        } else {
            // Sends the cached GPS fix, if there is one, before asking for updates every second
            // with no minimum distance.
            if (locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null)
                callback.onLocationChanged(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER))
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0f, this)
        }
    }

    /**
     * Without permission it reports through onAccessFineLocation instead of removing updates.
     */
    fun stopTracking() {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            callback.onAccessFineLocation()
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fusedLocationProviderClient?.removeLocationUpdates(locationCallback)
        } else locationManager.removeUpdates(this)
    }

    /**
     * Reads cached fixes only and starts no request. A network fix, when present, replaces the GPS
     * fix, and the GPS fix is read only on devices with the GPS feature.
     */
    @Throws(SecurityException::class)
    fun getLastLocation(): Location? {
        if (hasGPS) {
            if (locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            }
        }

        if (locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        }

        return location
    }

    private fun hasGpsSensor(context: Context): Boolean = context.packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)

    companion object {
        // Checks only the GPS provider, so location from the network alone counts as disabled.
        fun isLocationEnabled(context: Context): Boolean {
            val mLocationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        }
    }

    override fun onLocationChanged(location: Location) {
        callback.onLocationChanged(location)
    }

    /**
     * Always reports zero used and zero visible satellites.
     */
    @Deprecated("Deprecated in Java")
    override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
        callback.onGpsStatusChanged(0, 0)
    }

    override fun onProviderEnabled(provider: String) {}

    override fun onProviderDisabled(provider: String) {}

    interface GpsTrackerInterface {
        fun onLocationChanged(location: Location?)
        fun onAccessFineLocation()
        fun onGpsStatusChanged(usedSatellite: Int, visibleSatellite: Int)
    }
}
