package com.veltalix.demorestaurant.ui.main.taxi

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.ui.view.SideNavItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Each side-menu item of the taxi home opens its screen. */
@RunWith(RobolectricTestRunner::class)
class SideMenuTest {

    @Test
    fun `each side menu item opens its screen`() {
        val home = TaxiHome.open()
        val menu = home.findViewById<RecyclerView>(R.id.rv_navigation)
        val opened = (0 until menu.adapter!!.itemCount).associate { i ->
            menu.scrollToPosition(i)
            shadowOf(android.os.Looper.getMainLooper()).idle()
            menu.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
            val intent = shadowOf(home).nextStartedActivity
            val target = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: intent
            i to (target.component?.shortClassName ?: target.action) + (target.getStringExtra("type")?.let { " $it" } ?: "")
        }
        assertEquals(
            listOf(".ui.payment.PaymentActivity", ".ui.own_addresses.OwnAddressActivity", ".ui.orders.OrdersActivity", ".ui.trips.TripsActivity", ".ui.trips.TripsActivity",
                ".ui.other.coupons.CouponActivity", ".ui.other.news.NewsActivity", ".ui.other.news.NewsActivity", ".ui.other.referral.ReferralActivity",
                Intent.ACTION_SEND, ".ui.other.settings.SettingsActivity", ".ui.other.browse.BrowseActivity OFFER_AGREEMENT",
                ".ui.other.browse.BrowseActivity ABOUT", ".ui.other.browse.BrowseActivity BUILDER"),
            opened.values.toList()
        )
    }
}
