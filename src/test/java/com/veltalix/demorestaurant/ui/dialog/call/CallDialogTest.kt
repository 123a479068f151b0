package com.veltalix.demorestaurant.ui.dialog.call

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.StandIn
import com.veltalix.demorestaurant.ui.tracking.dialogOf
import com.veltalix.demorestaurant.ui.tracking.openTracking
import com.veltalix.demorestaurant.ui.tracking.placeOrder
import com.veltalix.demorestaurant.ui.tracking.startApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** "Contact us" on the taxi tracking screen lists the city's contacts once each, after several starts; a phone contact opens the dialer. */
@RunWith(RobolectricTestRunner::class)
class CallDialogTest {

    @Test
    fun contactUsDialsTheCitysOffice() {
        // The setting is off while the app starts and the order is placed, and switched on only
        // just before the tap.
        StandIn.server.setSetting("SHOW_CALL_BUTTON", "0")
        startApp() // an earlier start stored the city's contacts already
        val screen = openTracking(placeOrder())
        StandIn.server.setSetting("SHOW_CALL_BUTTON", "1")
        screen.findViewById<View>(R.id.btn_contact_us).performClick()
        val contacts = dialogOf<CallDialog>(screen).findViewById<LinearLayout>(R.id.ll_type_list)
        assertEquals(2, contacts.childCount) // the office phone and the Telegram chat of city 1
        // The first row is the office phone.
        contacts.getChildAt(0).performClick()
        val dial = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // Only the tail of the dial URI is compared, since the number can come with a scheme and
        // prefix in front.
        assertTrue(dial.data.toString().endsWith("70000000001"))
    }
}
