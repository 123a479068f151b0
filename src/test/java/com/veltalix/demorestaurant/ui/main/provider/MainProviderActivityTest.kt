package com.veltalix.demorestaurant.ui.main.provider

import android.widget.TextView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.ui.shop.ShopFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The shop home the splash opens: the city's provider, its sections and the delivery address. */
@RunWith(RobolectricTestRunner::class)
class MainProviderActivityTest {

    @Test
    fun `the home shows the provider's sections and a delivery address`() {
        val home = ShopFlow.home()
        assertTrue(ShopFlow.texts(home).containsAll(listOf("Pizza", "Drinks")))
        assertTrue(ShopFlow.until { home.findViewById<TextView>(R.id.tv_address).text.isNotBlank() })
        // The city the location setup found stays on the profile that the later requests (stories, news) carry.
        assertEquals("1", home.presenter.profile.cityId)
    }
}
