package com.veltalix.demorestaurant.ui.tracking

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.StandIn
import com.veltalix.demorestaurant.ui.dialog.address_selection.AddressSelectionDialog
import com.veltalix.demorestaurant.ui.dialog.confirmation.ConfirmationDialog
import com.veltalix.demorestaurant.ui.tracking.taxi.TrackingTaxiFragment
import com.veltalix.demorestaurant.waitFor
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Changing the route from the tracking screen. The route dialog opens with editing off (no delete
 * icons, no "add stop"), but its rows still swipe away (SimpleItemTouchHelperCallback), so a stop
 * can be dropped; closing the dialog sends the new route (update_order) once the user confirms.
 */
@RunWith(RobolectricTestRunner::class)
class RouteChangeTest {

    /** A finger drawn across [row] of [list] from its left edge to its right one. */
    private fun swipe(list: RecyclerView, row: View) {
        val y = row.top + row.height / 2f
        val t = SystemClock.uptimeMillis()
        fun touch(action: Int, x: Float, dt: Long) = list.dispatchTouchEvent(MotionEvent.obtain(t, t + dt, action, x, y, 0))
        touch(MotionEvent.ACTION_DOWN, 5f, 0)
        for (i in 1..10) touch(MotionEvent.ACTION_MOVE, 5f + i * (list.width - 10) / 10f, i * 10L)
        touch(MotionEvent.ACTION_UP, list.width - 5f, 110)
    }

    @Test
    fun swipingAStopOffTheRouteSendsTheNewRoute() {
        val id = standIn("create_order", "pay_type" to "CASH", "pan" to "4111", "tariff_id" to "1", "city_id" to "1",
            "client_phone" to "79001234567", "client_offered_price" to "",
            "address" to """[{"city_id":"1","street":"Tverskaya","house":"1","lat":"55.757","lon":"37.613"},{"city_id":"1","street":"Arbat","house":"10","lat":"55.751","lon":"37.59"},{"city_id":"1","street":"Petrovka","house":"5","lat":"55.765","lon":"37.617"}]""")
            .getJSONObject("result").getString("order_id")
        val screen = openTracking(id)
        val fragment = screen.supportFragmentManager.fragments.filterIsInstance<TrackingTaxiFragment>().first()
        screen.findViewById<View>(R.id.addresses_block).performClick()
        val route = dialogOf<AddressSelectionDialog>(screen)
        val stops = route.findViewById<RecyclerView>(R.id.rv_addresses)
        waitFor("the two stops", POLL_STEP) { stops.childCount == 2 }
        swipe(stops, stops.getChildAt(1))
        waitFor("the swiped stop gone", POLL_STEP) { stops.adapter!!.itemCount == 1 }
        route.cancel()   // as a tap outside the sheet: the dialog hands back its list
        dialogOf<ConfirmationDialog>(screen).findViewById<View>(R.id.btn_accept).performClick()
        waitFor("the stand-in's new route", POLL_STEP) { (StandIn.server.orderRecord(id)!!["address"] as List<*>).size == 2 }
        val streets = (StandIn.server.orderRecord(id)!!["address"] as List<*>).map { (it as Map<*, *>)["street"].toString() }
        assertTrue(streets.toString(), streets[1].startsWith("Arbat") && streets.none { it.startsWith("Petrovka") })
        waitFor("the update's result", POLL_STEP) { screen.supportFragmentManager.fragments.none { it is ConfirmationDialog } }
        waitFor("the screen's route", POLL_STEP) { fragment.presenter.addressList.size == 2 }
        screen.findViewById<View>(R.id.addresses_block).performClick()
        val again = dialogOf<AddressSelectionDialog>(screen).findViewById<RecyclerView>(R.id.rv_addresses)
        waitFor("the route shown again", POLL_STEP) { again.childCount == 1 && texts(again).any { it.contains("Arbat") } }
    }
}
