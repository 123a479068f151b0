/*
 * These Robolectric tests cover the shop checkout and what follows it. checkoutOfPepperoni takes a
 * signed-in user from the shop home through ShopRootActivity to ShopCheckoutActivity with one 520
 * Pepperoni in the cart. The first test changes the address, the delivery interval and the
 * payment, then places the order and compares the server's recorded cost with the delivery shown.
 * It then follows the tracking screen until moveOrder completes the order. The other two tests
 * recreate an activity while a dialog is open and check that the restored dialog still works
 * against the new activity.
 */
package com.veltalix.demorestaurant.ui.shop

import android.os.Looper
import android.view.View
import android.widget.NumberPicker
import android.widget.SeekBar
import android.widget.TextView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.StandIn
import com.veltalix.demorestaurant.await
import com.veltalix.demorestaurant.data.model.tariff.BonusData
import com.veltalix.demorestaurant.ui.dialog.address_shop_selection.AddressShopSelectionDialog
import com.veltalix.demorestaurant.ui.dialog.autocomplete.AutocompleteDialog
import com.veltalix.demorestaurant.ui.dialog.bonus_selection.BonusSelectionDialog
import com.veltalix.demorestaurant.ui.dialog.cart_list.CartListFragmentDialog
import com.veltalix.demorestaurant.ui.dialog.autocomplete.pickAddress
import com.veltalix.demorestaurant.ui.dialog.date_interval_selection.IntervalSelectionDialog
import com.veltalix.demorestaurant.ui.login.SignIn
import com.veltalix.demorestaurant.ui.shop.checkout.BonusConfirmListener
import com.veltalix.demorestaurant.ui.shop.checkout.ShopCheckoutActivity
import com.veltalix.demorestaurant.ui.tracking.TrackingActivity
import com.veltalix.demorestaurant.ui.tracking.dialogOf
import com.veltalix.demorestaurant.ui.tracking.moveOrder
import com.veltalix.demorestaurant.ui.tracking.standIn
import com.veltalix.demorestaurant.ui.tracking.startApp
import com.veltalix.demorestaurant.ui.tracking.trackingIntent
import com.veltalix.demorestaurant.util.business.BusinessUtils
import com.veltalix.demorestaurant.waitFor
import com.veltalix.demorestaurant.ui.tracking.POLL_STEP
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

/** A signed-in user checks the cart out for cash and follows the shop order until it is delivered. */
@RunWith(RobolectricTestRunner::class)
class ShopCheckoutTest {

    @Test
    fun `a cart checked out for cash becomes an order at the server, whose status the tracking screen follows`() {
        SignIn.signIn("79005550010")
        // Long order steps keep the order from reaching delivery on its own before
        // check(!delivered()) and the explicit moveOrder call.
        StandIn.server.setOrderStepMillis(60_000)
        val checkout = checkoutOfPepperoni().get()
        // An address changed on the checkout: the delivery row reads the delivery that the total is priced with.
        val rub = { id: Int -> checkout.findViewById<TextView>(id).text.toString().substringBefore(" ").toDoubleOrNull() }
        check(ShopFlow.until { (rub(R.id.tv_total_cost_value) ?: 0.0) > 0 }) { "no total" }
        // The total before the address change is kept so that the next wait can detect the
        // repricing.
        val total = rub(R.id.tv_total_cost_value)
        checkout.findViewById<View>(R.id.ed_street).performClick()
        val sheet = await("the address sheet") {
            checkout.supportFragmentManager.fragments.filterIsInstance<AddressShopSelectionDialog>().firstOrNull()?.dialog?.window?.decorView
        }
        ShopFlow.tap(sheet, checkout.getString(R.string.add_address))
        pickAddress(await("the address search") {
            checkout.supportFragmentManager.fragments.filterIsInstance<AutocompleteDialog>().firstOrNull()?.dialog
        }, "Market Lane")
        // The total only changes once the checkout has re-priced the delivery for the new address.
        check(ShopFlow.until { rub(R.id.tv_total_cost_value) != total }) { "the total stays $total" }
        val delivery = rub(R.id.tv_delivery_price)!!
        // Only the 520 Pepperoni is in the cart, so the total must be 520 plus the delivery. For
        // example, a total of 670 requires a delivery row of 150.
        assertEquals(rub(R.id.tv_total_cost_value)!! - 520, delivery, 0.0)
        // The server's first delivery interval is chosen for the order; the user picks the last one offered.
        val time = { checkout.findViewById<TextView>(R.id.tv_time_value).text.toString() }
        check(ShopFlow.until { time().isNotBlank() }) { "no delivery time" }
        checkout.findViewById<View>(R.id.tv_time_value).performClick()
        val intervals = dialogOf<IntervalSelectionDialog>(checkout, 50)
        val picker = intervals.findViewById<NumberPicker>(R.id.interval_value)
        check(ShopFlow.until { picker.isShown }) { "no intervals" }
        // Setting the picker to maxValue selects the last interval offered, and its displayed
        // label is then expected at the end of the time row.
        picker.value = picker.maxValue
        val chosen = picker.displayedValues[picker.value]
        intervals.findViewById<View>(R.id.cv_save).performClick()
        check(ShopFlow.until { time().endsWith(chosen) }) { "time shown: ${time()}, chosen $chosen" }
        // The payment list is refreshed from the server after the screen opens.
        ShopFlow.tap(checkout.window.decorView, BusinessUtils.getPaymentLabel(checkout, "CASH"))
        checkout.findViewById<View>(R.id.action_button).performClick()
        var tracking: android.content.Intent? = null
        // nextStartedActivity removes each intent it returns, so the loop keeps only the
        // TrackingActivity intent once it appears.
        check(ShopFlow.until { shadowOf(checkout).nextStartedActivity?.takeIf { it.component?.className == TrackingActivity::class.java.name }
            ?.also { tracking = it } != null }) { "no order: ${ShopFlow.texts(checkout)}" }
        val id = tracking!!.getStringExtra("id")!!
        // The server must have recorded the cart price plus the delivery that the checkout showed.
        assertEquals(520 + delivery, StandIn.server.orderRecord(id)!!["cost"])

        val screen = ShopFlow.open(TrackingActivity::class.java, tracking!!)
        // On the tracking screen, an enabled left image marks that the order's steps have loaded,
        // and an enabled right image marks that the order was delivered.
        val delivered = { screen.findViewById<View>(R.id.img_right)?.isEnabled == true }
        waitFor("the order's steps", POLL_STEP) { screen.findViewById<View>(R.id.img_left)?.isEnabled == true }
        check(!delivered())
        moveOrder(id, "completed")
        // After the order is moved to completed, the test allows a longer wait for the tracking
        // screen's poll to notice it.
        waitFor("the order delivered", 5_000) { delivered() }
    }

    @Test
    fun `the bonus sheet open when the checkout is recreated (a rotation) still applies the bonuses to the total`() {
        SignIn.signIn("79990000001")   // 50 bonuses
        val checkout = checkoutOfPepperoni()
        check(ShopFlow.until { checkout.get().findViewById<TextView>(R.id.tv_total_cost_value).text.firstOrNull()?.isDigit() == true }) { "no total" }
        // Opened as the bonus row's "use" button opens it (the stand-in's tariff brings the checkout no bonus data, so the row stays hidden).
        BonusSelectionDialog(520.0, BonusData("3", "PARTIAL", "PERCENT", "30"), BonusConfirmListener(checkout.get())).show(checkout.get().supportFragmentManager, "bonus")
        dialogOf<BonusSelectionDialog>(checkout.get(), 100)
        checkout.recreate()
        // Idling lets the fragment manager restore the sheet in the recreated activity before it
        // is looked up again.
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = dialogOf<BonusSelectionDialog>(checkout.get(), 100)
        assertTrue(sheet.isShowing)
        // The restored sheet's maximum must be the user's 50 bonuses.
        await("the most bonuses to use") { sheet.findViewById<TextView>(R.id.tv_max_count).text.takeIf { it == "50" } }
        sheet.findViewById<SeekBar>(R.id.bonus_count).progress = 50
        sheet.findViewById<View>(R.id.btn_save).performClick()
        // A discount row starting with "50 " shows that the confirmation reached the new
        // checkout's total.
        await("the bonus discount") { checkout.get().findViewById<TextView>(R.id.tv_bonus_discount_value).text.takeIf { it.startsWith("50 ") } }
    }

    @Test
    fun `the cart sheet open when the order's tracking is recreated (a rotation) still shows the cart`() {
        startApp()
        // The order is created directly through the server call with one Pepperoni for pickup, and
        // its id is read from result.order_id.
        val id = standIn("create_order", "tariff_id" to "3", "city_id" to "1", "client_phone" to "79001234567",
            "delivery_info" to """{"address_id":"11","delivery_type":"pickup","cart":[{"product_id":"1002","type_id":"3","quantity":1}]}""",
            "address" to """[{"city_id":"1","street":"Main Street","house":"14","lat":"55.759","lon":"37.614"}]""")
            .getJSONObject("result").getString("order_id")
        val tracking = Robolectric.buildActivity(TrackingActivity::class.java, trackingIntent(id, "SHOP")).setup()
        // The cart summary line fills only after the tracking screen has loaded the order; tapping
        // it opens the cart sheet.
        await("the cart line", POLL_STEP) { tracking.get().findViewById<TextView>(R.id.tv_cart_summary)?.takeIf { it.text.isNotBlank() } }.performClick()
        dialogOf<CartListFragmentDialog>(tracking.get(), 100)
        tracking.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = dialogOf<CartListFragmentDialog>(tracking.get(), 100)
        assertTrue(sheet.isShowing)
        // A line starting with "520", the Pepperoni's price, shows that the restored sheet still
        // lists the cart. The texts are also passed as the failure message.
        assertTrue(ShopFlow.texts(sheet.window!!.decorView).toString(), ShopFlow.texts(sheet.window!!.decorView).any { it.startsWith("520") })
    }

    /** Pepperoni (520) put in the cart on the shop home and checked out with the cart's button: the checkout that opens. */
    private fun checkoutOfPepperoni(): ActivityController<ShopCheckoutActivity> {
        val home = ShopFlow.home()
        // Adding to the cart goes through the product dialog exactly as the home opens it.
        ShopFlow.addToCart(home, "1002", "101", null)   // Pepperoni 520
        home.findViewById<View>(R.id.bottom_container).performClick()
        val shop = ShopFlow.open(ShopRootActivity::class.java, shadowOf(home).nextStartedActivity)
        // The cart button is pressed only once the price has arrived and the presenter reports
        // IDLE; an earlier click would find the cart still pricing.
        check(ShopFlow.until { shop.findViewById<TextView>(R.id.tv_cart_price)?.text?.firstOrNull()?.isDigit() == true
                && shop.presenter.buttonState == "IDLE" }) { "the cart never got its price" }
        shop.findViewById<View>(R.id.action_button).performClick()
        // The checkout is built from the intent that the cart's action button started.
        return Robolectric.buildActivity(ShopCheckoutActivity::class.java, shadowOf(shop).nextStartedActivity).setup()
    }
}
