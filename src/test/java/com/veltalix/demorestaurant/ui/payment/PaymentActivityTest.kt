/*
 * Walks a signed-in client through the payment sheet: choosing the stored card, binding a second
 * card on the bank's page, and deleting that card. PaymentActivity hosts a single PaymentDialog
 * whose presenter fills the list. The profile repository holds both the chosen payment and the
 * stored payment list, and the test checks it after each step. The second half opens a fresh
 * PaymentActivity because choosing a payment finishes the first one.
 */
package com.veltalix.demorestaurant.ui.payment

import android.content.DialogInterface
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.StandIn
import com.veltalix.demorestaurant.onInternet
import com.veltalix.demorestaurant.waitFor
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URL

/** Payment methods of a logged-in client: pick a card, bind a new one on the bank's page, delete it. */
@RunWith(RobolectricTestRunner::class)
class PaymentActivityTest {

    /**
     * Lays the list out at a fixed 1080 by 1920 so that its rows exist as children. It then
     * returns the row whose payment text contains the given pan, and throws if no laid-out row
     * matches.
     */
    private fun row(list: RecyclerView, pan: String): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }.first { pan in it.findViewById<android.widget.TextView>(R.id.tv_payment_type).text }
    }

    @Test
    fun `a logged-in client switches to a card, binds a new card on the bank page and deletes it`() {
        StandIn.server
        // adding a card checks for internet as a device on a network reports it
        onInternet()
        val profiles = GlobalContext.get().get<ProfileRepository>()
        profiles.updateProfile(runBlocking { profiles.resetProfile(true) }.apply { phone = "79990000001"; clientId = "5001"; cityId = "1"; authorized = true })
        var screen = Robolectric.buildActivity(PaymentActivity::class.java).setup()
        // The activity's only fragment is the payment dialog, and single() fails unless there is
        // exactly one.
        var dialog = screen.get().supportFragmentManager.fragments.single() as PaymentDialog
        dialog.presenter.requestClientBalance()   // as the app's start does for a logged-in client
        waitFor("the saved card is listed") { profiles.getPaymentList().any { it.paymentType == "CARD" } }
        // init runs after the card is stored, so the sheet it builds lists that card.
        dialog.presenter.init()
        row(dialog.dialog!!.findViewById(R.id.rv_payment), "411111******1111").performClick()
        // Tapping the card row stores both the payment type and the masked card number in the
        // profile.
        assertEquals("CARD" to "411111******1111", profiles.getProfile().let { it.paymentType to it.pan })
        // Choosing a payment closes the screen.
        assertTrue(screen.get().isFinishing)

        screen = Robolectric.buildActivity(PaymentActivity::class.java).setup()
        dialog = screen.get().supportFragmentManager.fragments.single() as PaymentDialog
        // Adding a card starts an activity whose data is the bank page's url.
        dialog.dialog!!.findViewById<View>(R.id.add_card).performClick()
        waitFor("the bank page opens") { shadowOf(screen.get()).peekNextStartedActivity()?.data != null }
        URL(shadowOf(screen.get()).nextStartedActivity.data.toString()).readText()   // the user binds the card there
        // Pausing and resuming is the return from the bank page, after which the list is expected
        // to hold the new card.
        screen.pause().resume()
        waitFor("the new card is listed") { profiles.getPaymentList().count { it.paymentType == "CARD" } == 2 }
        // the sheet lists each stored payment once (the cards are not added a second time)
        assertEquals(profiles.getPaymentList().size, dialog.dialog!!.findViewById<RecyclerView>(R.id.rv_payment).adapter!!.itemCount)
        // The new card is picked out by its paymentId: it starts with 411111 but is not the first
        // card's masked number.
        val pan = profiles.getPaymentList().map { it.paymentId }.first { it.startsWith("411111") && it != "411111******1111" }
        // A long press asks to delete the card, and the positive button of the latest AlertDialog
        // confirms it.
        row(dialog.dialog!!.findViewById(R.id.rv_payment), pan).performLongClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The deletion is checked in the repository's payment list, not in the sheet.
        waitFor("the card is deleted") { profiles.getPaymentList().none { it.paymentId == pan } }
    }
}
