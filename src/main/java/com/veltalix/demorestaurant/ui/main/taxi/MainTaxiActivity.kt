package com.veltalix.demorestaurant.ui.main.taxi

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.model.LatLng
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.ui.main.taxi.fragments.MainFragment

/**
 * The taxi home: MainFragment (map and order form) with the side menu (SideMenuActivity) in a drawer.
 */
class MainTaxiActivity : SideMenuActivity() {

    /**
     * Null until setDispatcherPhone is called; until then the contact button dials nothing.
     */
    private var dispatcherPhone: String? = null

    /** The device's last known location, else the first city's centre; null until one is known. */
    val currentLocation: LatLng?
        get() = viewModel.currentLocation.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_taxi)

        setupSideMenu()
        findViewById<View>(R.id.btn_contact_us).setOnClickListener {
            dispatcherPhone?.let { startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$it"))) }
        }

        // Each new location goes to MainFragment only when that is the fragment in main_container.
        viewModel.currentLocation.observe(this) { location ->
            (supportFragmentManager.findFragmentById(R.id.main_container) as? MainFragment)?.handleLocation(location)
        }
        viewModel.getPing()

        // Only on first creation; after recreation the fragment manager restores the fragment, and
        // a new replace would reset it.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.main_container, MainFragment()).commit()
        }
    }

    /**
     * Asks for the location permission once; with it, the last known device location becomes the
     * current location, otherwise the first city of the tenant stands in.
     */
    @SuppressLint("MissingPermission")
    fun checkLocationPermissionsNew() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The answer comes to onRequestPermissionsResult. Meanwhile the first city stands in,
            // unless a location is already known.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), REQUEST_LOCATION)
            if (currentLocation == null) viewModel.prepareFirstCityLocation()
            return
        }
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Takes the newest fix across all enabled providers, compared by fix time.
        val location = locationManager.getProviders(true).mapNotNull { locationManager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        if (location != null) {
            viewModel.currentLocation.value = LatLng(location.latitude, location.longitude)
        } else if (currentLocation == null) {
            viewModel.prepareFirstCityLocation()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result, fine location, is checked. On grant the check runs again and now
        // reads a location instead of asking.
        if (requestCode == REQUEST_LOCATION && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) checkLocationPermissionsNew()
    }

    /** MainFragment starts the map pick (request 2461) through this activity; the result goes back to it. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        supportFragmentManager.findFragmentById(R.id.main_container)?.onActivityResult(requestCode, resultCode, data)
    }

    fun setDispatcherPhone(phone: String) {
        dispatcherPhone = phone
    }

    fun changeContactUsVisibility(visible: Boolean) {
        // Hidden whenever no phone is known, whatever visible says.
        findViewById<View>(R.id.btn_contact_us).visibility = if (visible && !dispatcherPhone.isNullOrEmpty()) View.VISIBLE else View.GONE
    }

    companion object {
        private const val REQUEST_LOCATION = 1201
    }
}
