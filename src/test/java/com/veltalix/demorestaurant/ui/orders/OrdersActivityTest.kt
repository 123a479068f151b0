/*
 * Drives a user from the taxi home through placing an order to the order history, and checks that
 * the history lists exactly that one order. TaxiHome opens the home and picks the destination, the
 * order button leads to tracking, and the side-menu orders item starts OrdersActivity, whose
 * intent is taken from the home's queue of started activities.
 */
package com.veltalix.demorestaurant.ui.orders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.ui.main.taxi.TaxiHome
import com.veltalix.demorestaurant.await
import com.veltalix.demorestaurant.ui.main.taxi.fragments.MainFragment
import com.veltalix.demorestaurant.ui.view.SideNavItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The order history (side menu "orders") lists the order just placed. */
@RunWith(RobolectricTestRunner::class)
class OrdersActivityTest {

    @Test
    fun `the history lists the order placed on the taxi home`() {
        val home = TaxiHome.open()
        val main = home.supportFragmentManager.findFragmentById(R.id.main_container) as MainFragment
        TaxiHome.chooseDestination(main, "Station")
        // The order button is pressed only once the presenter holds a tariff, so the click never
        // comes before the tariff has loaded.
        await("a tariff") { main.presenter.tariff }
        main.requireView().findViewById<View>(R.id.action_button).performClick()
        // Reading nextStartedActivity takes the tracking start off the home's queue, so the read
        // below finds the orders screen instead.
        await("tracking") { shadowOf(home).nextStartedActivity }
        home.onClick(SideNavItem(SideNavItem.ID_ORDERS, "", ""))
        val orders = Robolectric.buildActivity(OrdersActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val list = orders.findViewById<RecyclerView>(R.id.rv_orders)
        // The history loads asynchronously, and its first row exists only after the list has been
        // filled and laid out.
        await("the history") { list.getChildAt(0) }
        assertEquals(1, list.adapter!!.itemCount)
        // The destination was searched as "Station", but the row must show the full name of the
        // picked place, "Central Station".
        assertTrue(ArrayList<View>().also { list.getChildAt(0).findViewsWithText(it, "Central Station", View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty())
    }
}
