package com.veltalix.demorestaurant.ui.shop

import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.StandIn
import com.veltalix.demorestaurant.ui.dialog.date_interval_selection.IntervalSelectionDialog
import com.veltalix.demorestaurant.ui.login.SignIn
import com.veltalix.demorestaurant.ui.shop.checkout.ShopCheckoutActivity
import com.veltalix.demorestaurant.ui.tracking.TrackingActivity
import com.veltalix.demorestaurant.ui.tracking.dialogOf
import com.veltalix.demorestaurant.ui.tracking.moveOrder
import com.veltalix.demorestaurant.util.business.BusinessUtils
import com.veltalix.demorestaurant.waitFor
import com.veltalix.demorestaurant.ui.tracking.POLL_STEP
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A signed-in user checks the cart out for cash and follows the shop order until it is delivered. */
@RunWith(RobolectricTestRunner::class)
class ShopCheckoutTest {

    @Test
    fun `a cart checked out for cash becomes an order at the server, whose status the tracking screen follows`() {
        SignIn.signIn("79005550010")
        StandIn.server.setOrderStepMillis(60_000)
        val home = ShopFlow.home()
        ShopFlow.addToCart(home, "1002", "101", null)   // Pepperoni 520
        home.findViewById<View>(R.id.bottom_container).performClick()
        val shop = ShopFlow.open(ShopRootActivity::class.java, shadowOf(home).nextStartedActivity)
        check(ShopFlow.until { shop.findViewById<TextView>(R.id.tv_cart_price)?.text?.firstOrNull()?.isDigit() == true
                && shop.presenter.buttonState == "IDLE" }) { "the cart never got its price" }
        shop.findViewById<View>(R.id.action_button).performClick()
        val checkout = ShopFlow.open(ShopCheckoutActivity::class.java, shadowOf(shop).nextStartedActivity)
        // The server's first delivery interval is chosen for the order; the user picks the last one offered.
        val time = { checkout.findViewById<TextView>(R.id.tv_time_value).text.toString() }
        check(ShopFlow.until { time().isNotBlank() }) { "no delivery time" }
        checkout.findViewById<View>(R.id.tv_time_value).performClick()
        val intervals = dialogOf<IntervalSelectionDialog>(checkout, 50)
        val picker = intervals.findViewById<NumberPicker>(R.id.interval_value)
        check(ShopFlow.until { picker.isShown }) { "no intervals" }
        picker.value = picker.maxValue
        val chosen = picker.displayedValues[picker.value]
        intervals.findViewById<View>(R.id.cv_save).performClick()
        check(ShopFlow.until { time().endsWith(chosen) }) { "time shown: ${time()}, chosen $chosen" }
        // The payment list is refreshed from the server after the screen opens.
        ShopFlow.tap(checkout.window.decorView, BusinessUtils.getPaymentLabel(checkout, "CASH"))
        checkout.findViewById<View>(R.id.action_button).performClick()
        var tracking: android.content.Intent? = null
        check(ShopFlow.until { shadowOf(checkout).nextStartedActivity?.also { tracking = it } != null }) { "no order: ${ShopFlow.texts(checkout)}" }
        val id = tracking!!.getStringExtra("id")!!
        assertEquals(625.0, StandIn.server.orderRecord(id)!!["cost"])   // 520 + 105 delivery

        val screen = ShopFlow.open(TrackingActivity::class.java, tracking!!)
        val delivered = { screen.findViewById<View>(R.id.img_right)?.isEnabled == true }
        waitFor("the order's steps", POLL_STEP) { screen.findViewById<View>(R.id.img_left)?.isEnabled == true }
        check(!delivered())
        moveOrder(id, "completed")
        waitFor("the order delivered", 5_000) { delivered() }
    }
}
