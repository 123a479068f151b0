package com.veltalix.demorestaurant.ui.tracking.offers

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.StandIn
import com.veltalix.demorestaurant.ui.tracking.TrackingActivity
import com.veltalix.demorestaurant.ui.tracking.placeOrder
import com.veltalix.demorestaurant.ui.tracking.startApp
import com.veltalix.demorestaurant.ui.tracking.trackingIntent
import com.veltalix.demorestaurant.ui.tracking.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/** An order at the client's own price: a driver's counter-offer is listed, accepted, and the order is tracked with that driver. */
@RunWith(RobolectricTestRunner::class)
class OfferListTest {

    /** The next screen [from] starts of class [screen] (the location permission request and others come first). */
    private fun next(from: Activity, screen: Class<*>): Intent {
        var intent: Intent? = null
        waitFor(screen.simpleName) { intent = shadowOf(from).nextStartedActivity; intent?.component?.className == screen.name }
        return intent!!
    }

    @Test
    fun acceptingACounterOfferTracksTheOrderWithThatDriver() {
        // Frames only as the looper clock moves: an unpaused Choreographer runs the offers' 120 s countdowns to their end inside one idle.
        ShadowChoreographer.setPaused(true)
        startApp()
        val id = placeOrder(offered = "500")
        val tracking = Robolectric.buildActivity(TrackingActivity::class.java, trackingIntent(id, "TAXI_OFFERED")).setup().get()
        val offers = Robolectric.buildActivity(OfferListActivity::class.java, next(tracking, OfferListActivity::class.java)).setup().get()
        val list = offers.findViewById<RecyclerView>(R.id.rv_drivers)
        waitFor("the drivers' offers") { list.childCount > 0 }
        val row = list.getChildAt(0)
        val price = row.findViewById<TextView>(R.id.tv_sum).text.toString()
        row.findViewById<View>(R.id.btn_accept).performClick()
        val tracked = next(offers, TrackingActivity::class.java)
        assertEquals("TAXI", tracked.getStringExtra("type"))
        val order = StandIn.server.orderRecord(id)!!
        assertEquals("car_assigned", order["status"])
        assertTrue("$price vs ${order["cost"]}", price.startsWith((order["cost"] as Double).toLong().toString()))
    }
}
