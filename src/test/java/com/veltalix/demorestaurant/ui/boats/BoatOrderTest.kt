package com.veltalix.demorestaurant.ui.boats

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.StandIn
import com.veltalix.demorestaurant.waitFor
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.ui.tracking.TrackingActivity
import com.veltalix.demorestaurant.ui.tracking.detail_order.DetailOrderActivity
import com.veltalix.demorestaurant.started
import com.veltalix.demorestaurant.ui.other.AppFlow
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A signed-in client books a boat for two from the boat tariff, then follows the order to its end. */
@RunWith(RobolectricTestRunner::class)
class BoatOrderTest {

    @After
    fun usualSteps() = StandIn.server.setOrderStepMillis(3000)

    @Test
    fun `a boat booked for two passengers is tracked until its order details`() {
        StandIn.server.setOrderStepMillis(300)
        AppFlow.startApp(signedIn = true)
        val koin = GlobalContext.get()
        val profile = koin.get<ProfileRepository>().getProfile()
        // what the taxi home leaves when the boat tariff is picked: the tariff and a draft order on it
        val tenants = koin.get<TenantRepository>()
        tenants.insertTariff(runBlocking { tenants.getTariffListRequest(profile, "6") })
        val orders = koin.get<OrderRepository>()
        val id = orders.insertOrder(Order("temp").apply { tariffId = "6" })
        orders.updateAddressList(listOf(Address(LatLng(55.748, 37.61)).apply { orderId = id; label = "North Pier" }), id)

        val screen = Robolectric.buildActivity(BoatsOrderActivity::class.java, Intent().putExtra("boat_id", "1")).setup().get()
        waitFor("the boat is shown", 500) { screen.findViewById<TextView>(R.id.tv_boat_name).text.toString() == "Swift" }
        val count = screen.findViewById<View>(R.id.layout_count)
        count.findViewById<View>(R.id.btn_plus).performClick()
        assertEquals("2", count.findViewById<TextView>(R.id.tv_count).text.toString())
        screen.findViewById<View>(R.id.action_button).performClick()
        // the tracking screen polls every 5 s of the looper's clock: let that clock run ahead
        val tracking = started(TrackingActivity::class.java, 500)
        assertEquals("BOAT", tracking.getStringExtra("type"))

        Robolectric.buildActivity(TrackingActivity::class.java, tracking).setup()
        assertEquals(tracking.getStringExtra("id"), started(DetailOrderActivity::class.java, 500).getStringExtra("id"))
    }
}
