/*
 * Taps every side-menu row of the taxi home in order and records what each row started. The label
 * is the started intent's short class name or action, followed by its "type" extra when there is
 * one. The second test reads the signed-in user's row, logs out from the profile, resumes the
 * home, and expects the first row to offer sign-up and open LoginActivity with back allowed.
 */
package com.veltalix.demorestaurant.ui.main.taxi

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.await
import com.veltalix.demorestaurant.started
import com.veltalix.demorestaurant.ui.login.LoginActivity
import com.veltalix.demorestaurant.ui.profile.ProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Each side-menu item of the taxi home opens its screen; the first shows the signed-in user. */
@RunWith(RobolectricTestRunner::class)
class SideMenuTest {

    @Test
    fun `each side menu item opens its screen`() {
        val home = TaxiHome.open()
        val menu = home.findViewById<RecyclerView>(R.id.rv_navigation)
        // associate maps each index to its label in adapter order, so values() in the assert
        // follow the menu. Each row is scrolled to and the looper idled so its holder is bound
        // before the click.
        val opened = (0 until menu.adapter!!.itemCount).associate { i ->
            menu.scrollToPosition(i)
            shadowOf(android.os.Looper.getMainLooper()).idle()
            menu.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
            // nextStartedActivity removes the intent from the queue, so each row reads only the
            // one its own click started.
            val intent = shadowOf(home).nextStartedActivity
            // An intent that wraps another in EXTRA_INTENT, as Intent.createChooser builds, is
            // replaced by the inner one; that gives ACTION_SEND for the share row.
            val target = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: intent
            // For example, the terms row gives ".ui.other.browse.BrowseActivity OFFER_AGREEMENT":
            // the short class name, a space, then the type extra.
            i to (target.component?.shortClassName ?: target.action) + (target.getStringExtra("type")?.let { " $it" } ?: "")
        }
        // The expected list covers all fifteen rows in menu order, so a row added, removed or
        // moved fails this check.
        assertEquals(
            listOf(".ui.profile.ProfileActivity", ".ui.payment.PaymentActivity", ".ui.own_addresses.OwnAddressActivity", ".ui.orders.OrdersActivity", ".ui.trips.TripsActivity", ".ui.trips.TripsActivity",
                ".ui.other.coupons.CouponActivity", ".ui.other.news.NewsActivity", ".ui.other.news.NewsActivity", ".ui.other.referral.ReferralActivity",
                Intent.ACTION_SEND, ".ui.other.settings.SettingsActivity", ".ui.other.browse.BrowseActivity OFFER_AGREEMENT",
                ".ui.other.browse.BrowseActivity ABOUT", ".ui.other.browse.BrowseActivity BUILDER"),
            opened.values.toList()
        )
    }

    @Test
    fun `the first item shows the signed-in user and opens the profile, after logging out there it offers the login`() {
        val home = TaxiHome.open()
        val menu = home.findViewById<RecyclerView>(R.id.rv_navigation)
        // await retries until row 0 is bound and its title matches, since the title changes with
        // the sign-in state.
        val first = { title: String ->
            await("the first item: $title") { menu.findViewHolderForAdapterPosition(0)?.itemView?.takeIf { it.findViewById<TextView>(R.id.tv_title).text.toString() == title } }
        }
        // While signed in, the first row must show the user's name, Ivan, and open the profile.
        first("Ivan").performClick()
        val profile = Robolectric.buildActivity(ProfileActivity::class.java, started(ProfileActivity::class.java)).setup().get()
        profile.findViewById<View>(R.id.logout).performClick()
        started(LoginActivity::class.java)
        // onResume is run on the home directly, as a return from the profile would run it, before
        // the first row is expected to show the sign-up title.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home) // back on the home
        first(home.getString(R.string.menu_sign_up)).performClick()
        // The login started from the sign-up row must carry arg_allow_back_action as true; a
        // missing extra reads as false and fails.
        assertTrue(started(LoginActivity::class.java).getBooleanExtra("arg_allow_back_action", false))
    }
}
