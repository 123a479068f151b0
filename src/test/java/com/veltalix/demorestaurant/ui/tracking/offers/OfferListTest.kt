package com.veltalix.demorestaurant.ui.tracking.offers

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.StandIn
import com.veltalix.demorestaurant.ui.tracking.TrackingActivity
import com.veltalix.demorestaurant.ui.tracking.placeOrder
import com.veltalix.demorestaurant.ui.tracking.startApp
import com.veltalix.demorestaurant.ui.tracking.trackingIntent
import com.veltalix.demorestaurant.ui.tracking.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** An order at the client's own price: drivers' counter-offers are listed and one is accepted. */
@RunWith(RobolectricTestRunner::class)
class OfferListTest {

    private fun next(from: Activity): Intent {
        var intent: Intent? = null
        waitFor("the next screen") { intent = shadowOf(from).nextStartedActivity; intent != null }
        return intent!!
    }

    @Test
    fun acceptingACounterOfferTracksTheOrderWithThatDriver() {
        startApp()
        val id = placeOrder(offered = "500")
        val tracking = Robolectric.buildActivity(TrackingActivity::class.java, trackingIntent(id, "TAXI_OFFERED")).setup().get()
        val offers = Robolectric.buildActivity(OfferListActivity::class.java, next(tracking)).setup().get()
        val list = offers.findViewById<RecyclerView>(R.id.rv_drivers)
        waitFor("the drivers' offers") { list.childCount > 0 }
        list.getChildAt(0).findViewById<android.view.View>(R.id.btn_accept).performClick()
        val tracked = next(offers)
        assertEquals(TrackingActivity::class.java.name, tracked.component!!.className)
        assertEquals("TAXI", tracked.getStringExtra("type"))
        assertEquals("car_assigned", StandIn.server.orderRecord(id)!!["status"])   // the driver who offered is on the way
    }
}
