package com.veltalix.demorestaurant.ui.main.provider

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.started
import com.veltalix.demorestaurant.ui.shop.ShopRootActivity
import com.veltalix.demorestaurant.ui.other.AppFlow
import com.veltalix.demorestaurant.ui.shop.ShopFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

/** The shop home the splash opens: the city's provider, its sections (or, in items mode, its products) and the delivery address. */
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

    @Test
    fun `a section tile opens that section's items in the shop`() {
        val home = ShopFlow.home()
        ShopFlow.tap(home.window.decorView, "Drinks")
        val shop = ShopFlow.open(ShopRootActivity::class.java, started(ShopRootActivity::class.java))
        check(ShopFlow.until { "Lemonade" in ShopFlow.texts(shop) }) { "no items: ${ShopFlow.texts(shop)}" }
        assertFalse("Margherita" in ShopFlow.texts(shop))
    }

    @Test
    fun `the home of a provider in items mode shows its products and the search`() {
        // Lakeside, chosen in the settings (ChooseCityActivity stores it on the profile): its first screen names Sushi Bar, catalog_type "items"
        AppFlow.startApp()
        val profiles = GlobalContext.get().get<ProfileRepository>()
        profiles.updateProfile(profiles.getProfile().apply { cityId = "2" })
        val home = ShopFlow.home("Поиск")   // R.string.search, the search button of this mode
        // The products follow the news, further down the list.
        val content = home.findViewById<RecyclerView>(R.id.rv_content)
        check(ShopFlow.until { content.scrollToPosition(content.adapter!!.itemCount - 1); "Vegetable roll" in ShopFlow.texts(home) }) {
            "no products: ${ShopFlow.texts(home)}" }
    }

    @Test
    fun `Lakeside chosen in the settings shows Sushi Bar on the home on the way back`() {
        val home = ShopFlow.start()
        ShopFlow.chooseCity(home, "Lakeside")
        val content = home.get().findViewById<RecyclerView>(R.id.rv_content)
        check(ShopFlow.until { content.scrollToPosition(0); home.get().getString(R.string.search) in ShopFlow.texts(home.get()) }) { "no search: ${ShopFlow.texts(home.get())}" }
        check(ShopFlow.until { content.scrollToPosition(content.adapter!!.itemCount - 1); "Vegetable roll" in ShopFlow.texts(home.get()) }) {
            "no products: ${ShopFlow.texts(home.get())}" }
        // The order's provider address is Sushi Bar's, the one the cart reads its delivery types from
        assertEquals("21", home.get().presenter.order.providerAddressId)
    }
}
