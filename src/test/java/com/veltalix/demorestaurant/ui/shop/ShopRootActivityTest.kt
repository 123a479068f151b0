/*
 * These Robolectric tests open ShopRootActivity the ways the app does: with a provider's sections,
 * from the home's cart bar, from a section tile and as an empty cart. Each test builds the home
 * with ShopFlow, starts the shop from a hand-made or a captured intent, acts through the views,
 * and polls with ShopFlow.until. The cart itself is checked through the Koin-held ShopRepository
 * or the cart list, and the cart button through the presenter's buttonState. The sold-out test
 * also places another customer's order on the server to change the stock while the cart is open.
 */
package com.veltalix.demorestaurant.ui.shop

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.repository.shop.ShopRepository
import com.veltalix.demorestaurant.started
import com.veltalix.demorestaurant.ui.tracking.standIn
import org.koin.core.context.GlobalContext
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The catalog the shop home opens: the provider's sections, then a section's items. */
@RunWith(RobolectricTestRunner::class)
class ShopRootActivityTest {

    @Test
    fun `the catalog opened from the home shows the provider's sections and a section's items, which go into the cart`() {
        val home = ShopFlow.home()
        // The intent the home's provider item starts (MainProviderActivity.openShop).
        val shop = ShopFlow.open(ShopRootActivity::class.java, Intent(home, ShopRootActivity::class.java).apply {
            putExtra("provider_id", home.presenter.providerId)
            putExtra(ShopRootActivity.SHOP_SCREEN_TYPE, R.id.nav_sections)
            putExtra(ShopRootActivity.SHOP_SCREEN_CALLER, ShopRootActivity.SHOP_SCREEN_CALLER_PROVIDER)
        })
        check(ShopFlow.until { "Drinks" in ShopFlow.texts(shop) }) { "no sections: ${ShopFlow.texts(shop)}" }
        ShopFlow.tap(shop.window.decorView, "Drinks")
        check(ShopFlow.until { "Lemonade" in ShopFlow.texts(shop) }) { "no items: ${ShopFlow.texts(shop)}" }
        // The loop walks up from the item's title until it reaches the row that holds the add
        // button. A parent that is not a View ends the walk with null, and the !! then fails.
        var row: View? = ShopFlow.find(shop.window.decorView, "Lemonade")
        while (row != null && row.findViewById<View>(R.id.layout_button) == null) row = row.parent as? View
        row!!.findViewById<View>(R.id.layout_button).performClick()
        val cart = GlobalContext.get().get<ShopRepository>()
        // The repository is keyed by the presenter's tariff id, so the item must appear in that
        // tariff's cart.
        check(ShopFlow.until { cart.getCartList(shop.presenter.tariffId).any { it.productName == "Lemonade" } }) { "not in the cart" }
        // The action button is pressed only once the presenter has left BLOCKED.
        check(ShopFlow.until { shop.presenter.buttonState != "BLOCKED" }) { "the cart button stays blocked" }
        shop.findViewById<View>(R.id.action_button).performClick()
        val price = { shop.findViewById<TextView>(R.id.tv_cart_price)?.text?.toString().orEmpty() }
        // A cart price starting with a digit shows that the cart view opened and was priced.
        check(ShopFlow.until { price().firstOrNull()?.isDigit() == true }) { "no cart price: ${ShopFlow.texts(shop)}" }
    }

    @Test
    fun `a cart line sold out while the cart is open leaves the cart list when the cart is priced again`() {
        val home = ShopFlow.home()
        ShopFlow.addToCart(home, "1003", "102", null)   // Lemonade
        // Both items are added before the cart opens, so that one of them can sell out while the
        // cart is on screen.
        ShopFlow.addToCart(home, "1002", "101", null)   // Pepperoni: 3 in stock at address 11
        home.findViewById<View>(R.id.bottom_container).performClick()
        // The shop is built from the intent that the home's cart bar started.
        val shop = ShopFlow.open(ShopRootActivity::class.java, shadowOf(home).nextStartedActivity)
        val list = { shop.findViewById<RecyclerView>(R.id.rv_cart) }
        check(ShopFlow.until { shop.findViewById<TextView>(R.id.tv_cart_price)?.text?.firstOrNull()?.isDigit() == true
                && shop.presenter.buttonState == "IDLE" && "Pepperoni" in ShopFlow.texts(list()) }) { "the cart never got its price" }
        // Another customer's order takes the 3 Pepperonis; one more Lemonade has the cart priced again.
        standIn("create_order", "tariff_id" to "3", "city_id" to "1", "client_phone" to "79001234567",
            "delivery_info" to """{"address_id":"11","delivery_type":"pickup","cart":[{"product_id":"1002","type_id":"3","quantity":3}]}""",
            "address" to """[{"city_id":"1","street":"Main Street","house":"14","lat":"55.759","lon":"37.614"}]""")
        var row = ShopFlow.find(list(), "Lemonade")!!
        // The loop climbs from the title to the row that holds the plus button.
        while (row.findViewById<View>(R.id.btn_plus) == null) row = row.parent as View
        // One more Lemonade changes the cart, which has it priced again against the now-reduced
        // stock.
        row.findViewById<View>(R.id.btn_plus).performClick()
        check(ShopFlow.until { "Pepperoni" !in ShopFlow.texts(list()) }) { "the cart list shows ${ShopFlow.texts(list())}" }
        // The notice must be shown alongside the removal, so the user learns why the line went
        // away.
        check(ShopFlow.until { shop.getString(R.string.required_cart_changed_by_remainders) in ShopFlow.texts(shop) }) { "no notice: ${ShopFlow.texts(shop)}" }
    }

    @Test
    fun `the shop opened from a section tile labels its bottom button`() {
        val home = ShopFlow.home()
        ShopFlow.addToCart(home, "1003", "102", null)   // Lemonade: with a cart the bottom button shows
        ShopFlow.tap(home.window.decorView, "Drinks")
        // started finds the intent that the tile tap started for ShopRootActivity.
        val shop = ShopFlow.open(ShopRootActivity::class.java, started(ShopRootActivity::class.java))
        check(ShopFlow.until { shop.findViewById<View>(R.id.bottom_container).isShown }) { "no bottom button: ${ShopFlow.texts(shop)}" }
        check(ShopFlow.until { shop.getString(R.string.checkout) in ShopFlow.texts(shop) }) { "no label: ${ShopFlow.texts(shop)}" }
    }

    @Test
    fun `the cart opened with an empty cart shows its empty state`() {
        val home = ShopFlow.home()
        // The intent the product search's cart button starts (SearchProductActivity).
        val shop = ShopFlow.open(ShopRootActivity::class.java, Intent(home, ShopRootActivity::class.java).apply {
            // Without a cart, the empty-state view must be shown rather than a list.
            putExtra(ShopRootActivity.SHOP_SCREEN_TYPE, R.id.nav_cart)
            putExtra(ShopRootActivity.SHOP_SCREEN_CALLER, ShopRootActivity.SHOP_SCREEN_CALLER_PROVIDER)
            putExtra(ShopRootActivity.SHOP_SCREEN_SHOW_PROVIDER_BLOCK, true)
            putExtra("provider_id", home.presenter.providerId)
        })
        check(ShopFlow.until { shop.findViewById<View>(R.id.tv_empty_cart)?.isShown == true }) { "no empty state: ${ShopFlow.texts(shop)}" }
    }
}
