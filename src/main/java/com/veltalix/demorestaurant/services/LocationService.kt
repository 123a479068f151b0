/*
 * Background service that starts LocationListenerMgr tracking when it is created and stops it when
 * it is destroyed. It keeps the companion isStarted flag in step so that other code can check
 * whether it is running. Its listener callbacks only log, and the last location is read once at
 * creation.
 */
package com.veltalix.demorestaurant.services

import android.app.Service
import android.content.Intent
import android.location.Location
import android.os.IBinder
import com.veltalix.demorestaurant.util.sensor.LocationListenerMgr
import timber.log.Timber

class LocationService : Service() {

    private var location: Location? = null
    private lateinit var manager: LocationListenerMgr

    override fun onCreate() {
        super.onCreate()
        manager = LocationListenerMgr(object : LocationListenerMgr.GpsTrackerInterface {
            override fun onLocationChanged(location: Location?) {
                Timber.d(this@LocationService.location.toString())
            }

            override fun onGpsStatusChanged(usedSatellite: Int, visibleSatellite: Int) {
                Timber.d("onGpsStatusChanged: $usedSatellite/$visibleSatellite")
            }

            override fun onAccessFineLocation() {
                Timber.d("onAccessFineLocation")
            }
        }, this)
        manager.startTracking(100)
        // Read a single time, right after tracking starts; later callbacks do not update this
        // field.
        location = manager.getLastLocation()
        isStarted = true
    }

    override fun onDestroy() {
        manager.stopTracking()
        isStarted = false
        super.onDestroy()
    }

    override fun onBind(intent: Intent): IBinder? {
        // Returning null means clients cannot bind, so the service runs only when started.
        return null
    }

    companion object {
        private const val CHANNEL_ID = "channel for location service"
        var isStarted: Boolean = false
    }
}
