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
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.ui.base.MvpLocalizedCompatActivity
import com.veltalix.demorestaurant.ui.main.taxi.fragments.MainFragment
import com.veltalix.demorestaurant.ui.main.taxi.list.NavigationAdapter
import com.veltalix.demorestaurant.ui.orders.OrdersActivity
import com.veltalix.demorestaurant.ui.other.browse.BrowseActivity
import com.veltalix.demorestaurant.ui.other.coupons.CouponActivity
import com.veltalix.demorestaurant.ui.other.news.NewsActivity
import com.veltalix.demorestaurant.ui.other.referral.ReferralActivity
import com.veltalix.demorestaurant.ui.other.settings.SettingsActivity
import com.veltalix.demorestaurant.ui.own_addresses.OwnAddressActivity
import com.veltalix.demorestaurant.ui.payment.PaymentActivity
import com.veltalix.demorestaurant.ui.trips.TripsActivity
import com.veltalix.demorestaurant.ui.view.SideNavItem
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The taxi home: MainFragment (map and order form) with the side menu in a drawer.
 */
class MainTaxiActivity : MvpLocalizedCompatActivity(), NavigationAdapter.OnClickListener {

    private val viewModel: MainTaxiViewModel by viewModel()

    private var dispatcherPhone: String? = null

    /** The device's last known location, else the first city's centre; null until one is known. */
    val currentLocation: LatLng?
        get() = viewModel.currentLocation.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_taxi)

        findViewById<RecyclerView>(R.id.rv_navigation).apply {
            layoutManager = LinearLayoutManager(this@MainTaxiActivity)
            adapter = NavigationAdapter(this@MainTaxiActivity).apply { setNavItemsData(navItems()) }
        }
        findViewById<View>(R.id.btn_side_menu).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
        }
        findViewById<View>(R.id.btn_contact_us).setOnClickListener {
            dispatcherPhone?.let { startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$it"))) }
        }

        viewModel.currentLocation.observe(this) { location ->
            (supportFragmentManager.findFragmentById(R.id.main_container) as? MainFragment)?.handleLocation(location)
        }
        viewModel.getPing()

        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.main_container, MainFragment()).commit()
        }
    }

    private fun navItems() = listOf(
        SideNavItem(SideNavItem.ID_PAYMENT, getString(R.string.menu_payment), ""),
        SideNavItem(SideNavItem.ID_ADDRESSES, getString(R.string.menu_my_addresses_title), ""),
        SideNavItem(SideNavItem.ID_ORDERS, getString(R.string.menu_orders), ""),
        SideNavItem(SideNavItem.ID_TRIPS, getString(R.string.menu_trips), ""),
        SideNavItem(SideNavItem.ID_TRIPS_CARGO, getString(R.string.menu_trips_cargo), ""),
        SideNavItem(SideNavItem.ID_COUPON, getString(R.string.menu_coupons), ""),
        SideNavItem(SideNavItem.ID_DISCOUNTS, getString(R.string.menu_discounts), ""),
        SideNavItem(SideNavItem.ID_NEWS, getString(R.string.news_and_promotions), ""),
        SideNavItem(SideNavItem.ID_REFERRAL, getString(R.string.menu_invite), ""),
        SideNavItem(SideNavItem.ID_SHARE, getString(R.string.menu_share), ""),
        SideNavItem(SideNavItem.ID_SETTINGS, getString(R.string.menu_options_title), ""),
        SideNavItem(SideNavItem.ID_WEB_INFO, getString(R.string.menu_web_info), ""),
        SideNavItem(SideNavItem.ID_ABOUT, getString(R.string.menu_about), ""),
        SideNavItem(SideNavItem.ID_BECOME_DRIVER, getString(R.string.menu_become_driver), "")
    )

    override fun onClick(item: SideNavItem) {
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        val intent = when (item.id) {
            SideNavItem.ID_PAYMENT -> Intent(this, PaymentActivity::class.java)
            SideNavItem.ID_ADDRESSES -> Intent(this, OwnAddressActivity::class.java)
            SideNavItem.ID_ORDERS -> Intent(this, OrdersActivity::class.java)
            SideNavItem.ID_TRIPS -> Intent(this, TripsActivity::class.java).putExtra("is_cargo", false).putExtra("page", 0)
            SideNavItem.ID_TRIPS_CARGO -> Intent(this, TripsActivity::class.java).putExtra("is_cargo", true).putExtra("page", 0)
            SideNavItem.ID_SETTINGS -> Intent(this, SettingsActivity::class.java)
            SideNavItem.ID_COUPON -> Intent(this, CouponActivity::class.java)
            SideNavItem.ID_DISCOUNTS, SideNavItem.ID_NEWS -> Intent(this, NewsActivity::class.java)
            SideNavItem.ID_ABOUT -> Intent(this, BrowseActivity::class.java).putExtra("type", "ABOUT").putExtra("title", item.title)
            SideNavItem.ID_BECOME_DRIVER -> Intent(this, BrowseActivity::class.java).putExtra("type", "BUILDER").putExtra("title", item.title)
            SideNavItem.ID_WEB_INFO -> Intent(this, BrowseActivity::class.java).putExtra("type", "OFFER_AGREEMENT").putExtra("title", item.title)
            SideNavItem.ID_REFERRAL -> Intent(this, ReferralActivity::class.java)
            SideNavItem.ID_SHARE -> Intent.createChooser(
                Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(
                    Intent.EXTRA_TEXT,
                    getString(R.string.download_app) + ": https://play.google.com/store/apps/details?id=" + packageName
                ),
                getString(R.string.share_with_friends)
            )
            else -> null
        }
        intent?.let { startActivity(it) }
    }

    /**
     * Asks for the location permission once; with it, the last known device location becomes the
     * current location, otherwise the first city of the tenant stands in.
     */
    @SuppressLint("MissingPermission")
    fun checkLocationPermissionsNew() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), REQUEST_LOCATION)
            if (currentLocation == null) viewModel.prepareFirstCityLocation()
            return
        }
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val location = locationManager.getProviders(true).mapNotNull { locationManager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        if (location != null) {
            viewModel.currentLocation.value = LatLng(location.latitude, location.longitude)
        } else if (currentLocation == null) {
            viewModel.prepareFirstCityLocation()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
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
        findViewById<View>(R.id.btn_contact_us).visibility = if (visible && !dispatcherPhone.isNullOrEmpty()) View.VISIBLE else View.GONE
    }

    companion object {
        private const val REQUEST_LOCATION = 1201
    }
}
