package com.veltalix.demorestaurant.ui.dialog.call

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.StandIn
import com.veltalix.demorestaurant.ui.tracking.dialogOf
import com.veltalix.demorestaurant.ui.tracking.openTracking
import com.veltalix.demorestaurant.ui.tracking.placeOrder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** "Contact us" on the taxi tracking screen lists the city's contacts; a phone contact opens the dialer. */
@RunWith(RobolectricTestRunner::class)
class CallDialogTest {

    @Test
    fun contactUsDialsTheCitysOffice() {
        StandIn.server.setSetting("SHOW_CALL_BUTTON", "0")
        val screen = openTracking(placeOrder())
        StandIn.server.setSetting("SHOW_CALL_BUTTON", "1")
        screen.findViewById<View>(R.id.btn_contact_us).performClick()
        dialogOf<CallDialog>(screen).findViewById<LinearLayout>(R.id.ll_type_list).getChildAt(0).performClick()
        val dial = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertTrue(dial.data.toString().endsWith("70000000001"))
    }
}
