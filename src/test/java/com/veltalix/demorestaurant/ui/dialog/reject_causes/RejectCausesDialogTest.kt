/*
 * Covers two cancellation paths from the taxi tracking screen. Each test places an order, opens
 * its tracking screen, taps cancel to open RejectCausesDialog and taps its first cause. In the
 * first test StandIn.server must end up holding the order as rejected with that cause's text. In
 * the second the order is moved to completed before the tap, and the screen must show the
 * unknown-error text and start MainTaxiActivity.
 */
package com.veltalix.demorestaurant.ui.dialog.reject_causes

import android.view.View
import android.widget.LinearLayout
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.StandIn
import com.veltalix.demorestaurant.ui.main.taxi.MainTaxiActivity
import com.veltalix.demorestaurant.ui.tracking.dialogOf
import com.veltalix.demorestaurant.ui.tracking.moveOrder
import com.veltalix.demorestaurant.ui.tracking.openTracking
import com.veltalix.demorestaurant.ui.tracking.placeOrder
import com.veltalix.demorestaurant.ui.tracking.shows
import com.veltalix.demorestaurant.waitFor
import com.veltalix.demorestaurant.ui.tracking.POLL_STEP
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Cancelling a taxi order from its tracking screen with one of the causes the stored setting allows. */
@RunWith(RobolectricTestRunner::class)
class RejectCausesDialogTest {

    @Test
    fun cancellingWithACauseRejectsTheOrder() {
        val id = placeOrder()
        val screen = openTracking(id)
        screen.findViewById<View>(R.id.btn_cancel_order).performClick()
        val causes = dialogOf<RejectCausesDialog>(screen).findViewById<LinearLayout>(R.id.lv_causes)
        // The dialog must list more than one cause row; the first of them is tapped next.
        assertTrue(causes.childCount > 1)
        causes.getChildAt(0).performClick()
        // waitFor polls at POLL_STEP until the server's record reads rejected; only then is
        // reject_cause read, so the assert does not run before the request lands.
        waitFor("the stand-in rejects the order", POLL_STEP) { StandIn.server.orderRecord(id)!!["status"] == "rejected" }
        // The first row of the causes list must be stored as the cause "Ordered by mistake".
        assertEquals("Ordered by mistake", StandIn.server.orderRecord(id)!!["reject_cause"])
    }

    @Test
    fun cancellingAnOrderTheServerClosedShowsTheErrorAndLeaves() {
        val id = placeOrder()
        val screen = openTracking(id)
        // moveOrder changes only the server's record; the open tracking screen still treats the
        // order as open when cancel is tapped.
        moveOrder(id, "completed")
        screen.findViewById<View>(R.id.btn_cancel_order).performClick()
        // the clock stands still, so no poll tells the screen of the close first
        dialogOf<RejectCausesDialog>(screen, 0).findViewById<LinearLayout>(R.id.lv_causes).getChildAt(0).performClick()
        waitFor("the error", 0) { screen.shows(screen.getString(R.string.error_unknown)) }
        // After the error, the next started activity must name MainTaxiActivity, so the screen
        // leaves for the taxi home.
        assertEquals(MainTaxiActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }
}
