/*
 * Opens trip screens directly with an Intent carrying id "1" and is_cargo false. It books seats,
 * tracks and cancels an own trip, and checks the segment list across a rotation. Every seat count
 * comes from trip(), which builds a fresh TripInfoActivity each time. Each count therefore
 * reflects the trip's current free seats after earlier bookings or cancellation.
 */
package com.veltalix.demorestaurant.ui.trips

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.waitFor
import com.veltalix.demorestaurant.ui.tracking.TrackingActivity
import com.veltalix.demorestaurant.ui.trips.info.TripInfoActivity
import com.veltalix.demorestaurant.ui.tracking.dialogOf
import com.veltalix.demorestaurant.ui.dialog.trip_route_selection.TripRouteSelectionDialog
import com.veltalix.demorestaurant.started
import com.veltalix.demorestaurant.ui.other.AppFlow
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A signed-in client books seats on a found trip, finds it among own trips, tracks it and cancels it. */
@RunWith(RobolectricTestRunner::class)
class TripBookingTest {

    /**
     * Runs before each test, so every test starts with a signed-in client.
     */
    @Before
    fun signIn() = AppFlow.startApp(signedIn = true)

    /** The trip screen as the search list opens it, with plus pressed until it stops: the screen and the seat count. */
    private fun trip(): Pair<TripInfoActivity, Int> {
        val screen = Robolectric.buildActivity(TripInfoActivity::class.java, Intent().putExtra("id", "1").putExtra("is_cargo", false)).setup().get()
        waitFor("the trip is shown") { screen.findViewById<TextView>(R.id.tv_car_name).text.isNotEmpty() }
        // Plus is pressed until it disables itself, so the count ends at the highest value the
        // screen allows.
        while (screen.findViewById<View>(R.id.btn_plus).isEnabled) screen.findViewById<View>(R.id.btn_plus).performClick()
        // The count text is parsed with toInt, which throws if the text is not a plain number.
        return screen to screen.findViewById<TextView>(R.id.tv_count).text.toString().toInt()
    }

    @Test
    fun `two seats are booked, the count stops at the free seats, and tracking opens`() {
        val (screen, free) = trip()
        // Worked example: with 5 free seats, three minus presses leave 2. With fewer than 2,
        // repeat gets a negative count and presses nothing.
        repeat(free - 2) { screen.findViewById<View>(R.id.btn_minus).performClick() }
        screen.findViewById<View>(R.id.action_button).performClick()
        assertEquals("TRIP", started(TrackingActivity::class.java).getStringExtra("type"))
        // A new trip screen must show two fewer free seats, for example 5 becomes 3.
        assertEquals(free - 2, trip().second)
    }

    @Test
    fun `an own trip is tracked and cancelled, which frees its seat`() {
        val (screen, free) = trip()
        repeat(free - 1) { screen.findViewById<View>(R.id.btn_minus).performClick() }
        screen.findViewById<View>(R.id.action_button).performClick()
        started(TrackingActivity::class.java)
        // The free count after booking one seat is the baseline that cancelling must raise by one.
        val left = trip().second

        val trips = Robolectric.buildActivity(TripsActivity::class.java, Intent().putExtra("page", 1).putExtra("is_cargo", false)).setup().get()
        val list = trips.findViewById<RecyclerView>(R.id.rv_current)
        // Measuring and laying out on every poll lets the RecyclerView create rows for items that
        // arrived since the last check. measure(0, 0) passes unspecified size specs.
        waitFor("the own trip is listed") { list.measure(0, 0); list.layout(0, 0, 1080, 1920); list.childCount > 0 }
        list.getChildAt(0).performClick()
        // The click on the row opened tracking, so its intent is taken from started and set up as
        // an activity.
        val tracking = Robolectric.buildActivity(TrackingActivity::class.java, started(TrackingActivity::class.java)).setup().get()
        val cancel = tracking.findViewById<View>(R.id.btn_cancel_order)
        // The safe call lets the wait go on polling if the cancel button is absent.
        waitFor("cancelling is offered") { cancel?.isShown == true }
        cancel.performClick()
        // Each poll builds a new trip screen. With left at 3, the wait ends once it shows 4.
        waitFor("the seat is free again") { trip().second == left + 1 }
    }

    @Test
    fun `the route list open at a rotation still lists the trip's segments after it`() {
        val screen = Robolectric.buildActivity(TripInfoActivity::class.java, Intent().putExtra("id", "1").putExtra("is_cargo", false)).setup()
        waitFor("the trip is shown") { screen.get().findViewById<TextView>(R.id.tv_car_name).text.isNotEmpty() }
        screen.get().findViewById<View>(R.id.tv_segment).performClick()
        // Confirms the route dialog is open before the rotation.
        dialogOf<TripRouteSelectionDialog>(screen.get())
        screen.recreate()
        // After recreate the dialog is fetched from the new activity instance.
        val list = dialogOf<TripRouteSelectionDialog>(screen.get()).findViewById<RecyclerView>(R.id.rv_trip_route)
        // Without a measure and layout pass the list would report no children.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        assertEquals(3, list.childCount)   // the segments of its three points
    }
}
