/*
 * Runs the city choice end to end under Robolectric. It opens the shop home, scrolls its side menu
 * to the Settings row and taps it, builds SettingsActivity from started(SettingsActivity), and
 * taps the city row. It then builds ChooseCityActivity from the intent the settings screen started
 * and taps the second of its two cities. Each screen is built from what the previous one started,
 * so the steps must run in this order. The test ends by checking the list screen's result code and
 * the cityId stored on the ProfileRepository that Koin provides.
 */
package com.veltalix.demorestaurant.ui.choose_city

import android.app.Activity
import android.os.Looper
import java.time.Duration
import android.view.View
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.await
import com.veltalix.demorestaurant.started
import com.veltalix.demorestaurant.ui.other.settings.SettingsActivity
import com.veltalix.demorestaurant.ui.shop.ShopFlow
import kotlinx.android.synthetic.main.activity_settings.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChooseCityActivityTest {

    @Test
    fun `a shop tenant with two cities lets the user choose one from the settings the shop home's side menu opens`() {
        val home = ShopFlow.home()
        val menu = home.findViewById<RecyclerView>(R.id.rv_navigation)
        // menu.children holds only attached rows, so scrolling to the last adapter position binds
        // the bottom rows, Settings among them, before the search below.
        menu.scrollToPosition(menu.adapter!!.itemCount - 1) // down to Settings
        // await retries the lookup until a bound row's tv_title equals the menu_options_title
        // string, then returns that row for the click.
        await("Settings in the side menu") { menu.children.firstOrNull { it.findViewById<TextView>(R.id.tv_title).text.toString() == home.getString(R.string.menu_options_title) } }.performClick()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, started(SettingsActivity::class.java)).setup().get()
        assertEquals(View.VISIBLE, settings.layout_city.visibility)
        settings.layout_city.performClick()
        val intent = shadowOf(settings).nextStartedActivity
        val choose = Robolectric.buildActivity(ChooseCityActivity::class.java, intent).setup().get()
        val list = choose.findViewById<RecyclerView>(R.id.choose_city_rv)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        assertEquals(2, list.adapter!!.itemCount)
        // idleFor moves the paused main looper's clock forward one second and runs every task due
        // by then before the row is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the click debounce
        // Position 1 is the second of the two cities; after the tap the list must report RESULT_OK
        // and the profile must hold cityId "2".
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(choose).resultCode)
        assertEquals("2", GlobalContext.get().get<ProfileRepository>().getProfile().cityId)
    }
}
