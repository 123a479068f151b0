package com.veltalix.demorestaurant.ui.boats

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.StandIn
import com.veltalix.demorestaurant.await
import com.veltalix.demorestaurant.waitFor
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.ui.dialog.autocomplete.AutocompleteDialog
import com.veltalix.demorestaurant.ui.dialog.autocomplete.pickAddress
import com.veltalix.demorestaurant.ui.dialog.boats_package.filter.BoatFilterDialog
import com.veltalix.demorestaurant.ui.main.taxi.TaxiHome
import com.veltalix.demorestaurant.ui.main.taxi.fragments.MainFragment
import com.veltalix.demorestaurant.ui.tracking.TrackingActivity
import com.veltalix.demorestaurant.ui.tracking.detail_order.DetailOrderActivity
import com.veltalix.demorestaurant.started
import com.veltalix.demorestaurant.ui.other.AppFlow
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A signed-in client books a boat for two from the boat tariff, with pickup and destination on the boat screen, then follows the order to its end. */
@RunWith(RobolectricTestRunner::class)
class BoatOrderTest {

    @After
    fun usualSteps() = StandIn.server.setOrderStepMillis(3000)

    @Test
    fun `a boat booked for two passengers is tracked until its order details`() {
        StandIn.server.setOrderStepMillis(300)
        AppFlow.startApp(signedIn = true)
        // The repositories come from the same Koin container the app started, so the screen sees
        // what the test writes.
        val koin = GlobalContext.get()
        val profile = koin.get<ProfileRepository>().getProfile()
        // what the taxi home leaves when the boat tariff is picked: the tariff and a draft order on it
        val tenants = koin.get<TenantRepository>()
        tenants.insertTariff(runBlocking { tenants.getTariffListRequest(profile, "6") })
        val orders = koin.get<OrderRepository>()
        val id = orders.insertOrder(Order("temp").apply { tariffId = "6" })
        // Only the pickup is stored on the draft, linked to it by the row id from insertOrder.
        orders.updateAddressList(listOf(Address(LatLng(55.748, 37.61)).apply { orderId = id; label = "North Pier" }), id)

        // "boat_id" "1" selects the boat. The wait then moves the clock 500 ms per round until its
        // name shows.
        val screen = Robolectric.buildActivity(BoatsOrderActivity::class.java, Intent().putExtra("boat_id", "1")).setup().get()
        waitFor("the boat is shown", 500) { screen.findViewById<TextView>(R.id.tv_boat_name).text.toString() == "Swift" }
        // the destination is taken on the boat screen; the order button waits for it
        val destination = screen.findViewById<TextView>(R.id.tv_add_address)
        assertTrue(destination.isVisible)
        destination.performClick()
        // The address search opens as a dialog fragment; once its dialog exists, pickAddress
        // chooses the "Station" result.
        pickAddress(await("the address search") { screen.supportFragmentManager.fragments.filterIsInstance<AutocompleteDialog>().firstOrNull()?.dialog }, "Station")
        waitFor("the order button") { screen.findViewById<View>(R.id.action_button).isEnabled }
        val count = screen.findViewById<View>(R.id.layout_count)
        // A single press of plus must take the count to "2".
        count.findViewById<View>(R.id.btn_plus).performClick()
        assertEquals("2", count.findViewById<TextView>(R.id.tv_count).text.toString())
        screen.findViewById<View>(R.id.action_button).performClick()
        // the tracking screen polls every 5 s of the looper's clock: let that clock run ahead
        val tracking = started(TrackingActivity::class.java, 500)
        // The started intent carries the order type and id, and the tracking screen is then built
        // from that same intent.
        assertEquals("BOAT", tracking.getStringExtra("type"))

        // Built from the captured intent, the tracking screen polls until the order ends. It must
        // then start the detail screen with the same order id.
        Robolectric.buildActivity(TrackingActivity::class.java, tracking).setup()
        assertEquals(tracking.getStringExtra("id"), started(DetailOrderActivity::class.java, 500).getStringExtra("id"))
    }

    @Test
    fun `the boat list tells from what time each boat is free`() {
        val home = TaxiHome.open()
        // The main fragment in R.id.main_container holds the presenter and the order button.
        val main = home.supportFragmentManager.findFragmentById(R.id.main_container) as MainFragment
        // the boat tariff picked on the taxi home; its order button opens the boat list
        main.presenter.onTariffSelected(await("the boat tariff") { main.presenter.getLocalTariffList().firstOrNull { it.tariffId == "6" } })
        // The tariff was selected once it appeared in the local list; pressing the order button
        // now opens the boat list dialog.
        main.requireView().findViewById<View>(R.id.action_button).performClick()
        val list = await("the boat list") { home.supportFragmentManager.fragments.filterIsInstance<BoatFilterDialog>().firstOrNull()?.dialog?.findViewById<RecyclerView>(R.id.rv_boat_filter) }
        val buttons = await("the boats") {
            // The list is measured and laid out by hand at 1080 by 1920 pixels each round, so its
            // rows exist as children. An empty result keeps the wait going.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
            (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<Button>(R.id.btn_select_boat)?.text?.toString() }.takeIf { it.isNotEmpty() }
        }
        // Each button text must end with a space and a two-digit HH:MM time, such as " 14:30". The
        // whole list serves as the failure message.
        assertTrue(buttons.toString(), buttons.all { Regex(".* \\d{2}:\\d{2}").matches(it) })
    }
}
