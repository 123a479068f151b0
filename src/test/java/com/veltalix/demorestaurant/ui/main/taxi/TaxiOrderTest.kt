package com.veltalix.demorestaurant.ui.main.taxi

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.await
import com.veltalix.demorestaurant.ui.main.taxi.fragments.MainFragment
import com.veltalix.demorestaurant.ui.tracking.TrackingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Ordering a taxi on the taxi home: pickup from the map, destination from the search, the stand-in's price, the order. */
@RunWith(RobolectricTestRunner::class)
class TaxiOrderTest {

    private fun homeWithRoute(): Pair<MainTaxiActivity, MainFragment> {
        val home = TaxiHome.open()
        val main = home.supportFragmentManager.findFragmentById(R.id.main_container) as MainFragment
        TaxiHome.chooseDestination(main, "Station")
        return home to main
    }

    @Test
    fun `a pickup and a destination get the stand-in's price and the placed order opens its tracking`() {
        val (home, main) = homeWithRoute()
        val tariffs = main.requireView().findViewById<RecyclerView>(R.id.rv_tariff)
        val cost = await("the price") { tariffs.getChildAt(0)?.findViewById<TextView>(R.id.tv_cost)?.text?.toString()?.takeIf { it.isNotBlank() } }
        assertTrue(cost.contains(main.presenter.tariff!!.predvPrice!!))
        main.requireView().findViewById<View>(R.id.action_button).performClick()
        val tracking = await("tracking") { shadowOf(home).nextStartedActivity?.takeIf { it.component != null } }
        assertEquals(TrackingActivity::class.java.name, tracking.component!!.className)
    }

    @Test
    fun `a pre-order sooner than the tariff allows is refused and the earliest time is shown`() {
        val (home, main) = homeWithRoute()
        main.presenter.prepareOrderTime(SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(Date(System.currentTimeMillis() + 5 * 60_000)))
        main.requireView().findViewById<View>(R.id.action_button).performClick()
        val earliest = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(System.currentTimeMillis() + 30 * 60_000))
        await("the refusal") { ArrayList<View>().also { home.window.decorView.findViewsWithText(it, earliest, View.FIND_VIEWS_WITH_TEXT) }.firstOrNull() }
    }
}
