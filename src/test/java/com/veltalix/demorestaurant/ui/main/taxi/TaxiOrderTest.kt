/*
 * Robolectric tests of ordering a taxi from MainTaxiActivity and its MainFragment. routedHome
 * starts the home through TaxiHome, picks "Station" as the destination and waits until the route
 * summary shows kilometres, so no costing reply is still pending. The tests then press
 * action_button, read the order id from the started TrackingActivity intent, and check the record
 * that StandIn.server holds for it. Sheet tests recreate the activity while a dialog is open, and
 * always look the fragment up again through the main() lambda, because a recreation replaces it.
 */
package com.veltalix.demorestaurant.ui.main.taxi

import android.app.Dialog
import android.content.DialogInterface
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.allViews
import androidx.fragment.app.DialogFragment
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.StandIn
import com.veltalix.demorestaurant.data.model.tariff.Tariff
import com.veltalix.demorestaurant.await
import com.veltalix.demorestaurant.started
import com.veltalix.demorestaurant.ui.dialog.order_comment.OrderCommentDialog
import com.veltalix.demorestaurant.ui.dialog.passenger.SelectPassengerDialog
import com.veltalix.demorestaurant.ui.dialog.quantity_selection.QuantitySelectionDialog
import com.veltalix.demorestaurant.ui.dialog.wishes.OrderWishesDialog
import com.veltalix.demorestaurant.ui.main.taxi.fragments.MainFragment
import com.veltalix.demorestaurant.ui.main.taxi.list.TariffAdapter
import com.veltalix.demorestaurant.ui.dialog.autocomplete.AutocompleteDialog
import com.veltalix.demorestaurant.ui.dialog.autocomplete.pickAddress
import com.veltalix.demorestaurant.ui.dialog.reject_causes.RejectCausesDialog
import com.veltalix.demorestaurant.ui.tracking.POLL_STEP
import com.veltalix.demorestaurant.ui.tracking.TrackingActivity
import com.veltalix.demorestaurant.ui.tracking.detail_order.DetailOrderActivity
import com.veltalix.demorestaurant.ui.tracking.dialogOf
import com.veltalix.demorestaurant.ui.tracking.moveOrder
import com.veltalix.demorestaurant.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Ordering a taxi on the taxi home: pickup from the map, destination from the search, the stand-in's price, the order. */
@RunWith(RobolectricTestRunner::class)
class TaxiOrderTest {

    /**
     * main() is called once here, so the returned fragment goes stale if the activity is recreated
     * later; tests that recreate use routedHome instead.
     */
    private fun homeWithRoute(): Pair<MainTaxiActivity, MainFragment> = routedHome().let { (home, main) -> home.get() to main() }

    /** [homeWithRoute] as a controller that can be recreated, with the home fragment shown at each call. */
    private fun routedHome(): Pair<ActivityController<MainTaxiActivity>, () -> MainFragment> {
        val home = TaxiHome.start()
        // A lambda rather than a value, so each call finds the fragment attached at that moment,
        // including after home.recreate().
        val main = { home.get().supportFragmentManager.findFragmentById(R.id.main_container) as MainFragment }
        TaxiHome.chooseDestination(main(), "Station")
        // the route's summary on the destination row: its price and costing have answered, none is left to land in the next test
        await("the route's summary") { main().requireView().findViewById<TextView>(R.id.tv_add_address).text.takeIf { it.contains(main().getString(R.string.unit_kilometer)) } }
        // When this returns, the destination is chosen and the tariff prices have had their reply.
        return home to main
    }

    /** Recreates [home] (a rotation) while the sheet [T] is open, and returns the sheet shown after it. */
    private inline fun <reified T : DialogFragment> sheetAfterRotation(home: ActivityController<MainTaxiActivity>): Dialog {
        // The sheet must be showing before the recreation, or the test would not cover a sheet
        // that survives it.
        dialogOf<T>(home.get(), 100)
        home.recreate()
        // Idling the main looper lets the recreated fragments restore and show their dialogs
        // before the second lookup.
        shadowOf(Looper.getMainLooper()).idle()
        return dialogOf<T>(home.get(), 100)
    }

    @Test
    fun `a pickup and a destination get the stand-in's price and the placed order opens its tracking`() {
        val (home, main) = homeWithRoute()
        val tariffs = main.requireView().findViewById<RecyclerView>(R.id.rv_tariff)
        // Waits until the first tariff item shows a non-blank cost; the item may not exist yet,
        // hence the ?. chain.
        val cost = await("the price") { tariffs.getChildAt(0)?.findViewById<TextView>(R.id.tv_cost)?.text?.toString()?.takeIf { it.isNotBlank() } }
        // The shown cost must contain the presenter's predvPrice for the chosen tariff.
        assertTrue(cost.contains(main.presenter.tariff!!.predvPrice!!))
        main.requireView().findViewById<View>(R.id.action_button).performClick()
        // Only an intent with a component counts, so the test waits until the started activity is
        // a named screen.
        val tracking = await("tracking") { shadowOf(home).nextStartedActivity?.takeIf { it.component != null } }
        assertEquals(TrackingActivity::class.java.name, tracking.component!!.className)
    }

    @Test
    fun `the home shows the payment, comment, for-someone-else, car-filter and pre-order rows with the order form`() {
        val (_, main) = homeWithRoute()
        await("the price") { main.requireView().findViewById<RecyclerView>(R.id.rv_tariff).getChildAt(0)?.findViewById<TextView>(R.id.tv_cost)?.text?.takeIf { it.isNotBlank() } }
        for (row in listOf(R.id.tv_payment_type, R.id.tv_comment, R.id.tv_order_for_friend, R.id.tv_car_filter, R.id.tv_preorder))
            // The resource entry name is the failure message, so a failure names the hidden row.
            assertTrue(main.resources.getResourceEntryName(row), main.requireView().findViewById<View>(row).isShown)
    }

    @Test
    fun `a pre-order sooner than the tariff allows is refused with the earliest time, and a later one is placed`() {
        val (home, main) = homeWithRoute()
        pickPreOrderTime(home, main, days = 0)   // the picker offers 10 minutes from now
        main.requireView().findViewById<View>(R.id.action_button).performClick()
        // The earliest allowed time is now plus 30 minutes, formatted as HH:mm; at 14:05 that is
        // "14:35". The refusal is found by searching the window for that text.
        val earliest = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(System.currentTimeMillis() + 30 * 60_000))
        await("the refusal") { ArrayList<View>().also { home.window.decorView.findViewsWithText(it, earliest, View.FIND_VIEWS_WITH_TEXT) }.firstOrNull() }
        // A time two days ahead passes the limit, and the order record's status becomes
        // "pre_order".
        pickPreOrderTime(home, main, days = 2)
        main.requireView().findViewById<View>(R.id.action_button).performClick()
        val id = started(TrackingActivity::class.java).getStringExtra("id")!!
        assertEquals("pre_order", StandIn.server.orderRecord(id)!!["status"])
    }

    /** Taps the pre-order row and confirms its time picker, moved [days] days on from today. */
    private fun pickPreOrderTime(home: MainTaxiActivity, main: MainFragment, days: Int) {
        val row = main.requireView().findViewById<TextView>(R.id.tv_preorder)
        val before = row.text.toString()
        row.performClick()
        // The picker's dialog is an AlertDialog, and the cast is needed to reach its positive
        // button.
        val picker = dialogOf<SlideDateTimePicker.DateTimeDialogFragment>(home, 100) as AlertDialog
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, days) }
        // With days = 0 the date is left as offered, and only the picker's default time applies.
        if (days > 0) picker.window!!.decorView.allViews.filterIsInstance<DatePicker>().first()
            .updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The wait relies on the row text changing, so a pick that gives the same text as before
        // would time out.
        waitFor("the picked time on the row") { row.text.toString() != before }
    }

    @Test
    fun `an order placed after the first has ended is a new order at the stand-in`() {
        val (_, main) = homeWithRoute()
        main.requireView().findViewById<View>(R.id.action_button).performClick()
        val first = started(TrackingActivity::class.java)
        // The first order is ended at the server before its tracking screen is built, so the
        // tracking sees the end on its first poll.
        moveOrder(first.getStringExtra("id")!!, "completed")
        // its tracking sees the end and opens the order's details, as after a ride
        Robolectric.buildActivity(TrackingActivity::class.java, first).setup()
        // The details screen is built from the intent the tracking started, waiting up to
        // POLL_STEP for it to appear.
        val details = Robolectric.buildActivity(DetailOrderActivity::class.java, started(DetailOrderActivity::class.java, POLL_STEP)).setup().get()
        waitFor("the finished order's rating", POLL_STEP) { details.findViewById<View>(R.id.rb_review).isShown }
        // A second full route is set up on a fresh home; its order must get an id different from
        // the first one.
        val (_, again) = homeWithRoute()
        again.requireView().findViewById<View>(R.id.action_button).performClick()
        assertNotEquals(first.getStringExtra("id"), started(TrackingActivity::class.java).getStringExtra("id"))
    }

    @Test
    fun `an order placed after a pre-order was cancelled on its tracking is a new order with the new route`() {
        val (home, main) = homeWithRoute()
        pickPreOrderTime(home, main, days = 2)
        main.requireView().findViewById<View>(R.id.action_button).performClick()
        val first = started(TrackingActivity::class.java)
        val tracking = Robolectric.buildActivity(TrackingActivity::class.java, first).setup().get()
        waitFor("the order's controls", POLL_STEP) { tracking.findViewById<View>(R.id.btn_cancel_order)?.isShown == true }
        tracking.findViewById<View>(R.id.btn_cancel_order).performClick()
        // The first listed cause is chosen, which confirms the cancellation.
        dialogOf<RejectCausesDialog>(tracking).findViewById<LinearLayout>(R.id.lv_causes).getChildAt(0).performClick()
        // the tracking hands over to the home, where another pickup is chosen
        val again = Robolectric.buildActivity(MainTaxiActivity::class.java, started(MainTaxiActivity::class.java, POLL_STEP)).setup().get()
            .supportFragmentManager.findFragmentById(R.id.main_container) as MainFragment
        // The new home must have filled in a pickup of its own before the test replaces it.
        await("the pickup") { again.requireView().findViewById<TextView>(R.id.tv_search_address).text.takeIf { it.isNotBlank() } }
        again.requireView().findViewById<TextView>(R.id.tv_search_address).performClick()
        // The autocomplete sheet is a child of the fragment and may not be attached yet, so its
        // dialog is awaited.
        pickAddress(await("the pickup search") { again.childFragmentManager.fragments.filterIsInstance<AutocompleteDialog>().firstOrNull()?.dialog }, "Pizza Corner")
        // the cancelled pre-order's route is not taken up as the draft: the form asks for a destination
        assertEquals(again.getString(R.string.specify_destination_address), again.requireView().findViewById<TextView>(R.id.tv_add_address).text.trim())
        TaxiHome.chooseDestination(again, "Station")
        again.requireView().findViewById<View>(R.id.action_button).performClick()
        val id = started(TrackingActivity::class.java).getStringExtra("id")!!
        assertNotEquals(first.getStringExtra("id"), id)
        // Checks that the house of the first address in the new record is "14", the one the test
        // expects for the newly picked pickup rather than the cancelled order's address.
        assertEquals("14", ((StandIn.server.orderRecord(id)!!["address"] as List<*>)[0] as Map<*, *>)["house"])
    }

    @Test
    fun `an order for another person carries that person's name and phone to the stand-in`() {
        val (home, main) = homeWithRoute()
        // The row is driven by a raw ACTION_UP touch event instead of performClick.
        main.requireView().findViewById<View>(R.id.tv_order_for_friend).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        val dialog = dialogOf<SelectPassengerDialog>(home, 100)
        dialog.findViewById<EditText>(R.id.et_name).setText("Olga Petrova")
        dialog.findViewById<EditText>(R.id.et_phone).setText("79007654321")
        dialog.findViewById<View>(R.id.btn_select_passanger).performClick()
        main.requireView().findViewById<View>(R.id.action_button).performClick()
        val id = started(TrackingActivity::class.java).getStringExtra("id")!!
        val passenger = StandIn.server.orderRecord(id)!!["passenger"] as Map<*, *>
        assertEquals("Olga Petrova" to "79007654321", passenger["name"] to passenger["phone"])
    }

    @Test
    fun `a wish ticked on the wishes row of Economy, the first tariff, goes with the order`() {
        val (home, main) = homeWithRoute()
        await("the wishes row") { main.requireView().findViewById<View>(R.id.tv_wishes).takeIf { it.isShown } }.performClick()
        val wishes = dialogOf<OrderWishesDialog>(home, 100)
        // One tap on plus sets the wish's quantity to 1, as the additional_options text asserted
        // below shows.
        itemWith(wishes.findViewById(R.id.rv_wishes), "Child seat").findViewById<View>(R.id.btn_plus).performClick()
        wishes.findViewById<View>(R.id.btn_save_wishes).performClick()
        main.requireView().findViewById<View>(R.id.action_button).performClick()
        val id = started(TrackingActivity::class.java).getStringExtra("id")!!
        // additional_options is compared as a raw JSON string, so field order and quoting must
        // match exactly.
        assertEquals("""[{"option_id":"1","quantity":"1"}]""", StandIn.server.orderRecord(id)!!["additional_options"])
    }

    @Test
    fun `the comment sheet open when the home is recreated (a rotation) still saves its comment to the home`() {
        val (home, main) = routedHome()
        // The comment sheet is opened by the same ACTION_UP event as the passenger row.
        main().requireView().findViewById<View>(R.id.tv_comment).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        val sheet = sheetAfterRotation<OrderCommentDialog>(home)
        assertTrue(sheet.isShowing)
        sheet.findViewById<EditText>(R.id.ed_comment).setText("Gate 3")
        sheet.findViewById<View>(R.id.btn_save_addresses).performClick()
        // main() returns the fragment recreated by the rotation, so the comment must reach the new
        // home, not the destroyed one.
        await("the comment on the home") { main().requireView().findViewById<TextView>(R.id.tv_comment).text.takeIf { "Gate 3" in it } }
    }

    @Test
    fun `the wishes sheet open when the home is recreated (a rotation) still saves its wish to the home`() {
        val (home, main) = routedHome()
        await("the wishes row") { main().requireView().findViewById<View>(R.id.tv_wishes).takeIf { it.isShown } }.performClick()
        val wishes = sheetAfterRotation<OrderWishesDialog>(home)
        assertTrue(wishes.isShowing)
        itemWith(wishes.findViewById(R.id.rv_wishes), "Child seat").findViewById<View>(R.id.btn_plus).performClick()
        wishes.findViewById<View>(R.id.btn_save_wishes).performClick()
        // The ticked wish's name must appear on the wishes row of the recreated home.
        await("the wish on the home") { main().requireView().findViewById<TextView>(R.id.tv_wishes).text.takeIf { "Child seat" in it } }
    }

    @Test
    fun `the quantity sheet open when the home is recreated (a rotation) still shows the tariff's unit and orders the quantity`() {
        val home = TaxiHome.start()
        val main = { home.get().supportFragmentManager.findFragmentById(R.id.main_container) as MainFragment }
        await("the pickup") { main().requireView().findViewById<TextView>(R.id.tv_search_address).text.takeIf { it.isNotBlank() } }
        val tariffs = main().requireView().findViewById<RecyclerView>(R.id.rv_tariff)
        // the list is wider than the screen: scrolled to the courier tariff, as the user swipes
        tariffs.scrollToPosition(await("the courier tariff") { (tariffs.adapter as TariffAdapter).tariffList.indexOfFirst { it.tariffName == "Courier by the hour" }.takeIf { it >= 0 } })
        itemWith(tariffs, "Courier by the hour").performClick()
        // Waits until the presenter's tariff is the quantitative one before pressing the action
        // button.
        await("that tariff") { main().presenter.tariff?.takeIf { it.tariffType == Tariff.TARIFF_TYPE_QUANTITATIVE } }
        // For a quantitative tariff the action button opens the quantity sheet instead of placing
        // the order.
        main().requireView().findViewById<View>(R.id.action_button).performClick()
        val sheet = sheetAfterRotation<QuantitySelectionDialog>(home)
        // The unit is compared with its leading space.
        assertEquals(" h", sheet.findViewById<TextView>(R.id.tv_unit).text.toString())
        // Two hours are ordered, so the expected cost is 100 + 2 × 300 = 700.
        sheet.findViewById<EditText>(R.id.ed_quantity).setText("2")
        sheet.findViewById<View>(R.id.cv_continue).performClick()
        val id = started(TrackingActivity::class.java).getStringExtra("id")!!
        // the seed's courier tariff: 100 base and 300 an hour
        assertEquals(700.0, StandIn.server.orderRecord(id)!!["cost"] as Double, 0.01)
    }

    /** The shown item of [list] that reads [text]. */
    private fun itemWith(list: RecyclerView, text: String): View = await(text) {
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { item -> item.allViews.any { it is TextView && it.text.toString() == text } }
    }
}
