/*
 * Drives the taxi home screen through ordering at the client's own price and checks what the app
 * sends and what StandIn.server stores. Each test picks the second tariff row, waits for the
 * presenter to hold a tariff that allows offering a price, and raises the price once in
 * PriceOfferDialog. The first test then follows the order into tracking and the offer list,
 * accepting the first driver's offer. The second test recreates the home activity with the dialog
 * open, to check that the raised price survives.
 */
package com.veltalix.demorestaurant.ui.tracking.offers

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.StandIn
import com.veltalix.demorestaurant.ui.dialog.price_offer.PriceOfferDialog
import com.veltalix.demorestaurant.ui.main.taxi.TaxiHome
import com.veltalix.demorestaurant.ui.main.taxi.fragments.MainFragment
import com.veltalix.demorestaurant.ui.tracking.TrackingActivity
import com.veltalix.demorestaurant.ui.tracking.dialogOf
import com.veltalix.demorestaurant.await
import com.veltalix.demorestaurant.waitFor
import com.veltalix.demorestaurant.ui.tracking.POLL_STEP
import com.veltalix.demorestaurant.util.RoundUtils
import com.veltalix.demorestaurant.started
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowChoreographer

/** An order at the client's own price: a driver's counter-offer is listed, accepted, and the order is tracked with that driver. */
@RunWith(RobolectricTestRunner::class)
class OfferListTest {

    @Test
    fun anOwnPriceThenAnAcceptedCounterOfferTracksTheOrderWithThatDriver() {
        val home = TaxiHome.open()
        val main = home.supportFragmentManager.findFragmentById(R.id.main_container) as MainFragment
        TaxiHome.chooseDestination(main, "Station")
        val tariffs = main.requireView().findViewById<RecyclerView>(R.id.rv_tariff)
        // Row index 1 is the second tariff, and its cost text stays blank until prices arrive, so
        // the await keeps polling until the text is non-blank.
        await("the prices") { tariffs.getChildAt(1)?.findViewById<TextView>(R.id.tv_cost)?.text?.takeIf { it.isNotBlank() } }
        tariffs.getChildAt(1).performClick()   // the tariff where the client may offer a price
        await("that tariff") { main.presenter.tariff?.takeIf { it.allowOfferPrice } }
        main.requireView().findViewById<View>(R.id.action_button).performClick()
        val priceOffer = dialogOf<PriceOfferDialog>(home, 50)
        // One press of plus is what makes the expected cost predvPrice + 10 below.
        priceOffer.findViewById<View>(R.id.btn_plus).performClick()
        priceOffer.findViewById<View>(R.id.card_order_with_price).performClick()
        // started yields the intent the app used to open TrackingActivity, so its extras show how
        // the order was placed.
        val placed = started(TrackingActivity::class.java, POLL_STEP)
        assertEquals("TAXI_OFFERED", placed.getStringExtra("type"))
        val id = placed.getStringExtra("id")!!
        // Worked example: predvPrice 300 gives an expected stored cost of 310.0, within 0.01.
        assertEquals(main.presenter.tariff!!.predvPrice!!.toDouble() + 10, StandIn.server.orderRecord(id)!!["cost"] as Double, 0.01)

        // Frames only as the looper clock moves: an unpaused Choreographer runs the offers' 120 s countdowns to their end inside one idle.
        ShadowChoreographer.setPaused(true)
        // TrackingActivity is set up from the placed order's own intent. The offer list is opened
        // only after that, from the intent started picks up next.
        val tracking = Robolectric.buildActivity(TrackingActivity::class.java, placed).setup().get()
        val offers = Robolectric.buildActivity(OfferListActivity::class.java, started(OfferListActivity::class.java, POLL_STEP)).setup().get()
        val list = offers.findViewById<RecyclerView>(R.id.rv_drivers)
        // The list has no rows until offers for the order arrive, so the wait polls the child
        // count.
        waitFor("the drivers' offers", POLL_STEP) { list.childCount > 0 }
        val row = list.getChildAt(0)
        // The row's price text is read before accepting, to compare it with the stored cost
        // afterwards.
        val price = row.findViewById<TextView>(R.id.tv_sum).text.toString()
        row.findViewById<View>(R.id.btn_accept).performClick()
        val tracked = started(TrackingActivity::class.java, POLL_STEP)
        // Accepting turns the order from TAXI_OFFERED into TAXI, as seen in the new tracking
        // intent.
        assertEquals("TAXI", tracked.getStringExtra("type"))
        val order = StandIn.server.orderRecord(id)!!
        assertEquals("car_assigned", order["status"])
        // Cost 310.0 becomes "310" through toLong, which truncates, so a row showing "310 ..."
        // passes.
        assertTrue("$price vs ${order["cost"]}", price.startsWith((order["cost"] as Double).toLong().toString()))
    }

    @Test
    fun aPriceRaisedBeforeARotationIsShownAndOfferedAfterIt() {
        // start returns a controller rather than the activity, so the test can call recreate on it
        // and get the new instance.
        val home = TaxiHome.start()
        val main = home.get().supportFragmentManager.findFragmentById(R.id.main_container) as MainFragment
        TaxiHome.chooseDestination(main, "Station")
        val tariffs = main.requireView().findViewById<RecyclerView>(R.id.rv_tariff)
        await("the prices") { tariffs.getChildAt(1)?.findViewById<TextView>(R.id.tv_cost)?.text?.takeIf { it.isNotBlank() } }
        tariffs.getChildAt(1).performClick()
        // The expected price is fixed here, before plus is pressed, as predvPrice + 10.
        val price = await("that tariff") { main.presenter.tariff?.takeIf { it.allowOfferPrice } }.predvPrice!!.toDouble() + 10
        main.requireView().findViewById<View>(R.id.action_button).performClick()
        dialogOf<PriceOfferDialog>(home.get(), 50).findViewById<View>(R.id.btn_plus).performClick()
        // Recreating with the dialog open replaces the activity. The dialog must therefore be
        // fetched again from home.get().
        home.recreate()
        val priceOffer = dialogOf<PriceOfferDialog>(home.get(), 50)
        // The trailing space makes the whole rounded number match: a rounded "31" would not pass
        // against "310 ...".
        assertTrue(priceOffer.findViewById<TextView>(R.id.tv_price).text.startsWith(RoundUtils.roundPrice(price) + " "))
        priceOffer.findViewById<View>(R.id.card_order_with_price).performClick()
        val id = started(TrackingActivity::class.java, POLL_STEP).getStringExtra("id")!!
        assertEquals(price, StandIn.server.orderRecord(id)!!["cost"] as Double, 0.01)
    }
}
