/*
 * Stores an authorised client on the profile, opens PaymentActivity, shows RefillBalanceDialog
 * over it and submits a sum of 500. It then waits until the screen has started an intent that
 * carries data. That URI must begin with the refill path, contain client_id=5001 from the profile,
 * and end with sum=500.
 */
package com.veltalix.demorestaurant.ui.dialog.refill_balance

import android.os.Looper
import android.widget.EditText
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.StandIn
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.ui.payment.PaymentActivity
import com.veltalix.demorestaurant.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Topping up the balance: the sum typed in the dialog over the payment screen opens the server's refill page. */
@RunWith(RobolectricTestRunner::class)
class RefillBalanceDialogTest {

    @Test
    fun `the refill sum opens the server's refill page in the payment screen's web view`() {
        // The property is read here and the result is discarded, so StandIn.server is evaluated
        // before the repository is fetched from Koin.
        StandIn.server
        val profiles = GlobalContext.get().get<ProfileRepository>()
        // resetProfile runs inside runBlocking. Its result gets phone, clientId 5001, cityId 1 and
        // authorized set before updateProfile stores it, so the payment screen starts with a
        // signed-in client.
        profiles.updateProfile(runBlocking { profiles.resetProfile(true) }.apply { phone = "79990000001"; clientId = "5001"; cityId = "1"; authorized = true })
        val screen = Robolectric.buildActivity(PaymentActivity::class.java).setup().get()
        // show only queues the fragment transaction; the idle on the next line runs it, so
        // refill.dialog is not null below.
        val refill = RefillBalanceDialog().also { it.show(screen.supportFragmentManager, "refill") }
        shadowOf(Looper.getMainLooper()).idle()
        refill.dialog!!.findViewById<EditText>(R.id.ed_sum).setText("500")
        refill.dialog!!.findViewById<android.view.View>(R.id.btn_accept_refill_sum).performClick()
        // peekNextStartedActivity looks without removing anything; once an intent with data is
        // queued, nextStartedActivity on the next line takes that same intent off the queue.
        waitFor("the refill page") { shadowOf(screen).peekNextStartedActivity()?.data != null }
        val page = shadowOf(screen).nextStartedActivity.data.toString()
        // Passing page as the message prints the actual URI when any of the three checks fails.
        assertTrue(page, page.startsWith("https://api.platform.example:8089/bank/refill?") && page.contains("client_id=5001") && page.endsWith("sum=500"))
    }
}
