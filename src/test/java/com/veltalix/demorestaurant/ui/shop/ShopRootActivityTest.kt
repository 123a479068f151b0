package com.veltalix.demorestaurant.ui.shop

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.repository.shop.ShopRepository
import com.veltalix.demorestaurant.started
import org.koin.core.context.GlobalContext
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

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
        var row: View? = ShopFlow.find(shop.window.decorView, "Lemonade")
        while (row != null && row.findViewById<View>(R.id.layout_button) == null) row = row.parent as? View
        row!!.findViewById<View>(R.id.layout_button).performClick()
        val cart = GlobalContext.get().get<ShopRepository>()
        check(ShopFlow.until { cart.getCartList(shop.presenter.tariffId).any { it.productName == "Lemonade" } }) { "not in the cart" }
        check(ShopFlow.until { shop.presenter.buttonState != "BLOCKED" }) { "the cart button stays blocked" }
        shop.findViewById<View>(R.id.action_button).performClick()
        val price = { shop.findViewById<TextView>(R.id.tv_cart_price)?.text?.toString().orEmpty() }
        check(ShopFlow.until { price().firstOrNull()?.isDigit() == true }) { "no cart price: ${ShopFlow.texts(shop)}" }
    }

    @Test
    fun `the shop opened from a section tile labels its bottom button`() {
        val home = ShopFlow.home()
        ShopFlow.addToCart(home, "1003", "102", null)   // Lemonade: with a cart the bottom button shows
        ShopFlow.tap(home.window.decorView, "Drinks")
        val shop = ShopFlow.open(ShopRootActivity::class.java, started(ShopRootActivity::class.java))
        check(ShopFlow.until { shop.findViewById<View>(R.id.bottom_container).isShown }) { "no bottom button: ${ShopFlow.texts(shop)}" }
        check(ShopFlow.until { shop.getString(R.string.checkout) in ShopFlow.texts(shop) }) { "no label: ${ShopFlow.texts(shop)}" }
    }

    @Test
    fun `the cart opened with an empty cart shows its empty state`() {
        val home = ShopFlow.home()
        // The intent the product search's cart button starts (SearchProductActivity).
        val shop = ShopFlow.open(ShopRootActivity::class.java, Intent(home, ShopRootActivity::class.java).apply {
            putExtra(ShopRootActivity.SHOP_SCREEN_TYPE, R.id.nav_cart)
            putExtra(ShopRootActivity.SHOP_SCREEN_CALLER, ShopRootActivity.SHOP_SCREEN_CALLER_PROVIDER)
            putExtra(ShopRootActivity.SHOP_SCREEN_SHOW_PROVIDER_BLOCK, true)
            putExtra("provider_id", home.presenter.providerId)
        })
        check(ShopFlow.until { shop.findViewById<View>(R.id.tv_empty_cart)?.isShown == true }) { "no empty state: ${ShopFlow.texts(shop)}" }
    }
}
