package com.veltalix.demorestaurant.ui.trips

import android.provider.Settings
import com.google.gson.Gson
import com.veltalix.demorestaurant.StandIn
import com.veltalix.demorestaurant.data.PreferencesHelper
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.trip.Trip
import com.veltalix.demorestaurant.data.network.ServiceFactory
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepositoryImpl
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.repository.trip.TripRepositoryImpl
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.data.storage.AppDatabase
import com.veltalix.demorestaurant.data.storage.mappers.ClientProfileToProfileMapper
import com.veltalix.demorestaurant.data.storage.mappers.trip.TripItemToTripMapper
import com.veltalix.demorestaurant.data.storage.mappers.trip.TripPointItemToTripPointMapper
import com.veltalix.demorestaurant.ui.trips.search.SearchTripPresenter
import com.veltalix.demorestaurant.ui.trips.search.SearchTripView
import com.veltalix.demorestaurant.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy

/**
 * Trip search as the search page drives it: the trips are fetched from the server, stored, and
 * filtered locally between two points within the chosen time.
 */
@RunWith(RobolectricTestRunner::class)
class SearchTripTest {

    private val app = RuntimeEnvironment.getApplication()
    private val db = AppDatabase.getInstance(app)

    @After
    fun close() = db.close()

    @Test
    fun tripsBetweenTwoPointsAreFound() {
        // The value is discarded. The line only initializes the server object before the API
        // service is made.
        StandIn.server
        // a device has an ANDROID_ID (the request headers carry an id made from it); Robolectric has none
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        val api = ServiceFactory.makeService(false, app)
        val profiles = ProfileRepositoryImpl(app, api, db.profileDao!!, PreferencesHelper(app), ClientProfileToProfileMapper(), Gson())
        // runBlocking makes the profile reset finish before the presenter first reads the profile.
        runBlocking { profiles.resetProfile(true) }
        // the city name is only read when a view first attaches; no city is stored here
        val tenants = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(TenantRepository::class.java)) { _, _, _ -> null } as TenantRepository
        val presenter = SearchTripPresenter(TripRepositoryImpl(api, app, db.tripDao!!), profiles, tenants,
            TripItemToTripMapper(TripPointItemToTripPointMapper()))
        // Only the trip list is recorded. The other callbacks are ignored.
        val view = object : SearchTripView {
            var trips: List<Trip>? = null
            override fun initVars(profile: Profile, cityName: String) {}
            override fun showTripList(tripList: MutableList<Trip>) { trips = tripList }
            override fun showTrip(tripId: String, tripNumber: String, title: String, isReserved: Boolean) {}
            override fun showScreenState(screenState: ScreenState) {}
        }
        presenter.attachView(view)
        presenter.startPoint = "Riverton"
        presenter.endPoint = "Lakeside"
        presenter.start = System.currentTimeMillis()
        // 30 days is 30 × 24 × 3600 × 1000 = 2,592,000,000 ms. That is above Int.MAX_VALUE
        // (2,147,483,647), hence the 30L.
        presenter.end = presenter.start + 30L * 24 * 3600 * 1000

        presenter.tripListRequest(app, "1")
        // The list arrives asynchronously, so the test waits for it to become non-null.
        waitFor("the trips") { view.trips != null }

        // both passenger trips run from Riverton to Lakeside; the cargo trip is not listed
        assertEquals(setOf("1", "2"), view.trips!!.map { it.tripId }.toSet())
        assertTrue(view.trips!!.all { it.pointList.last().city == "Lakeside" })

        // a second visit of the search stores the same trips again: each stop stays listed once
        view.trips = null
        presenter.tripListRequest(app, "1")
        waitFor("the trips again") { view.trips != null }
        // After sorting by id, trip 1 has 3 stops and trip 2 has 2. Stops stored twice would make
        // these counts larger.
        assertEquals(listOf(3, 2), view.trips!!.sortedBy { it.tripId }.map { it.pointList.size })
    }
}
