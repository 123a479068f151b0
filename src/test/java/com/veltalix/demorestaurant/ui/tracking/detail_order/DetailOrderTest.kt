/*
 * These Robolectric tests open DetailOrderActivity for a completed card order and check its
 * receipt link, rating, review error and tip. The lazy id starts the app, places the order and
 * moves it to completed; the lazy screen reads id, so it triggers all of that on first use. JUnit
 * gives each test a new instance, so each test gets its own order and screen. The sent rating,
 * review and tip are read back from StandIn.server.orderRecord.
 */
package com.veltalix.demorestaurant.ui.tracking.detail_order

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.recyclerview.widget.RecyclerView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.StandIn
import com.veltalix.demorestaurant.ui.dialog.review.ReviewDialog
import com.veltalix.demorestaurant.ui.dialog.tips_confirmation.TipsConfirmationDialog
import com.veltalix.demorestaurant.ui.other.browse.BrowseActivity
import com.veltalix.demorestaurant.ui.tracking.dialogOf
import com.veltalix.demorestaurant.ui.tracking.moveOrder
import com.veltalix.demorestaurant.ui.tracking.placeOrder
import com.veltalix.demorestaurant.ui.tracking.startApp
import com.veltalix.demorestaurant.ui.tracking.texts
import com.veltalix.demorestaurant.util.show
import com.veltalix.demorestaurant.waitFor
import com.veltalix.demorestaurant.ui.tracking.POLL_STEP
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A finished order's details, as the tracking screen opens them: receipt, rating, tip. */
@RunWith(RobolectricTestRunner::class)
class DetailOrderTest {

    /**
     * The order is completed before the screen opens, so the screen shows the finished order's
     * receipt, rating and tips.
     */
    private val id by lazy { startApp(); placeOrder(pay = "CARD").also { moveOrder(it, "completed") } }
    private val screen by lazy {
        // WITH_SHOW_TIPS is set so that the tips list is shown along with the receipt and rating.
        Robolectric.buildActivity(DetailOrderActivity::class.java, Intent(RuntimeEnvironment.getApplication(), DetailOrderActivity::class.java)
            .putExtra("id", id).putExtra("type", "TAXI").putExtra("number", id).putExtra("WITH_SHOW_TIPS", true)).setup().get()
    }

    @Test
    fun theReceiptOpensTheOrdersReport() {
        waitFor("the receipt", POLL_STEP) { screen.findViewById<android.view.View>(R.id.tv_receipt).isShown }
        screen.findViewById<android.view.View>(R.id.tv_receipt).performClick()
        val report = shadowOf(screen).nextStartedActivity
        assertEquals(BrowseActivity::class.java.name, report.component!!.className)
        // The report URL must end with the order report path for this order's id.
        assertTrue(report.getStringExtra("url")!!.endsWith("order_report?order_id=$id"))
    }

    @Test
    fun aRatingWithACommentIsSent() {
        val stars = screen.findViewById<AppCompatRatingBar>(R.id.rb_review)
        waitFor("the rating", POLL_STEP) { stars.isShown }
        // The listener is invoked directly, with fromUser set to true, as a user's touch would
        // report it; this opens the review dialog.
        stars.onRatingBarChangeListener.onRatingChanged(stars, 4f, true)
        val review = dialogOf<ReviewDialog>(screen)
        review.findViewById<EditText>(R.id.ed_comment).setText("Спасибо")
        review.findViewById<android.view.View>(R.id.cv_done).performClick()
        // The rating is compared as the Int 4, the form in which the order record keeps it.
        waitFor("the stand-in keeps the review", POLL_STEP) { StandIn.server.orderRecord(id)!!["rating"] == 4 }
        assertEquals("Спасибо", StandIn.server.orderRecord(id)!!["review"])
    }

    @Test
    fun aReviewTheServerRefusesShowsItsErrorInTheDialog() {
        // Opened as the rating stars open it, for an order the stand-in does not hold (it answers ORDER_NOT_FOUND).
        ReviewDialog("999999", 4f, object : ReviewDialog.OnOrderRatedListener { override fun onOrderRated(success: Boolean) {} })
            .show(screen.supportFragmentManager)
        val review = dialogOf<ReviewDialog>(screen)
        review.findViewById<EditText>(R.id.ed_comment).setText("Спасибо")
        review.findViewById<android.view.View>(R.id.cv_done).performClick()
        // The server's refusal must show as the generic unknown-error text inside the dialog's own
        // view tree.
        waitFor("the error in the dialog", POLL_STEP) { texts(review.window!!.decorView).contains(screen.getString(R.string.error_unknown)) }
    }

    @Test
    fun aConfirmedTipIsSent() {
        val tips = screen.findViewById<RecyclerView>(R.id.rv_tips)
        // The tips list fills asynchronously, so the test waits until it has at least one child.
        waitFor("the tips", POLL_STEP) { tips.childCount > 0 }
        tips.getChildAt(0).findViewById<android.view.View>(R.id.tv_worker_tip).performClick()
        // A tip is sent only after the confirmation dialog's accept button is pressed.
        dialogOf<TipsConfirmationDialog>(screen).findViewById<Button>(R.id.btn_accept).performClick()
        waitFor("the stand-in keeps the tip", POLL_STEP) { StandIn.server.orderRecord(id)!!["tips"] == 50.0 }   // TIPS_VALUES starts with 50money
    }
}
