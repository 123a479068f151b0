/*
 * Exposes fused location provider fixes as a LiveData of LatLng that tracks only while observed.
 * When an observer becomes active, onActive pushes the cached last location if there is one and
 * registers for high-accuracy updates. Each fix in a callback batch then becomes the new value,
 * and onInactive unregisters. isStarted shows whether updates are currently requested.
 */
package com.veltalix.demorestaurant.services

import android.content.Context
import android.location.Location
import androidx.lifecycle.LiveData
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng

@Deprecated("Use MainActivity's fusedProvider")
class LocationLiveData(context: Context) : LiveData<LatLng>() {

    /**
     * Set to true right after updates are requested and to false after they are removed; nothing
     * in this class reads it.
     */
    var isStarted: Boolean = false

    private val locationRequest: LocationRequest = LocationRequest.create().apply {
        interval = 10 * 1000 /* 10 sec */
        // With the 10000 ms interval this gives 5000 ms, the fastest rate at which fixes are
        // accepted.
        fastestInterval = interval / 2
        priority = LocationRequest.PRIORITY_HIGH_ACCURACY
    }
    private var fusedLocationClient: FusedLocationProviderClient = LocationServices
        .getFusedLocationProviderClient(context)

    private val locationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            if (locationResult == null) {
                return
            }
            // Every fix in the batch is set in turn, so the last one in the list remains the
            // value.
            for (location in locationResult.locations) {
                setLocationData(location)
            }
        }
    }

    private fun startLocationUpdates() {
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null)
        isStarted = true
    }

    private fun setLocationData(location: Location) {
        value = LatLng(location.latitude, location.longitude)
    }

    override fun onInactive() {
        super.onInactive()
        fusedLocationClient.removeLocationUpdates(locationCallback)
        isStarted = false
    }

    override fun onActive() {
        super.onActive()
        onReloadClient()
    }

    private fun onReloadClient() {
        fusedLocationClient.lastLocation.addOnSuccessListener { location ->
            // Last known location may be null
            location?.let {
                setLocationData(location)
            }
        }
        startLocationUpdates()
    }
}
