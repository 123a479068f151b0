package com.veltalix.demorestaurant.ui.tracking

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.StandIn
import com.veltalix.demorestaurant.ui.dialog.call.CallDialog
import com.veltalix.demorestaurant.ui.dialog.reject_causes.RejectCausesDialog
import com.veltalix.demorestaurant.ui.main.taxi.MainTaxiActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A placed taxi order on the tracking screen: its status, the cancel buttons and the contacts. */
@RunWith(RobolectricTestRunner::class)
class TrackingTaxiTest {

    private fun open(id: String = placeOrder()): TrackingActivity {
        startApp()
        val screen = Robolectric.buildActivity(TrackingActivity::class.java, trackingIntent(id)).setup().get()
        waitFor("the order's controls") { screen.bottomControls?.visibility == View.VISIBLE }
        return screen
    }

    private fun TrackingActivity.title() = findViewById<TextView>(R.id.tv_title).text.toString()

    @Test
    fun statusFollowsTheServerAsItMovesTheOrder() {
        val id = placeOrder()
        val screen = open(id)
        val titles = mutableListOf(screen.title())
        for (status in listOf("car_assigned", "executing")) {
            moveOrder(id, status)
            waitFor("status $status shown") { screen.title() != titles.last() }
            titles += screen.title()
        }
        assertEquals(screen.getString(R.string.search_suitable_executor), titles[0])
        assertEquals(3, titles.distinct().size)
    }

    @Test
    fun cancellingWithACauseRejectsTheOrder() {
        val id = placeOrder()
        val screen = open(id)
        screen.findViewById<View>(R.id.btn_cancel_order).performClick()
        val causes = causes(screen)
        assertTrue(causes.childCount > 1)                    // the causes the stored setting allows
        causes.getChildAt(0).performClick()
        waitFor("the stand-in rejects the order") { StandIn.server.orderRecord(id)!!["status"] == "rejected" }
        assertEquals("Ordered by mistake", StandIn.server.orderRecord(id)!!["reject_cause"])
    }

    @Test
    fun cancellingAnOrderTheServerClosedShowsTheErrorAndLeaves() {
        val id = placeOrder()
        val screen = open(id)
        moveOrder(id, "completed")
        screen.findViewById<View>(R.id.btn_cancel_order).performClick()
        causes(screen, 0).getChildAt(0).performClick()        // the clock stands still: no poll tells the screen first
        waitFor("the error", 0) { screen.shows(screen.getString(R.string.error_unknown)) }
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(MainTaxiActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun contactUsDialsTheCitysOffice() {
        StandIn.server.setSetting("SHOW_CALL_BUTTON", "0")
        val screen = open()
        screen.findViewById<View>(R.id.btn_contact_us).performClick()
        var dialog: CallDialog? = null
        waitFor("the contacts") { dialog = screen.supportFragmentManager.fragments.filterIsInstance<CallDialog>().firstOrNull(); dialog?.dialog != null }
        dialog!!.dialog!!.findViewById<LinearLayout>(R.id.ll_type_list).getChildAt(0).performClick()
        val dial = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertTrue(dial.data.toString().endsWith("70000000001"))
        StandIn.server.setSetting("SHOW_CALL_BUTTON", "1")
    }

    private fun causes(screen: TrackingActivity, stepMs: Long = 1000): LinearLayout {
        var dialog: RejectCausesDialog? = null
        waitFor("the reject causes", stepMs) { dialog = screen.supportFragmentManager.fragments.filterIsInstance<RejectCausesDialog>().firstOrNull(); dialog?.dialog != null }
        return dialog!!.dialog!!.findViewById(R.id.lv_causes)
    }
}
