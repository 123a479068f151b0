package com.veltalix.demorestaurant.ui.shop

import android.view.View
import android.widget.TextView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.await
import com.veltalix.demorestaurant.data.repository.shop.ShopRepository
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The product dialog puts a product with an additive into the cart; the cart shows the server's price and the provider's cutlery. */
@RunWith(RobolectricTestRunner::class)
class ProductCartTest {

    @Test
    fun `a product with an additive and a drink go into the cart, whose server price follows a changed quantity`() {
        val home = ShopFlow.home()
        ShopFlow.addToCart(home, "1002", "101", "Extra cheese")   // Pepperoni 520 + cheese 60
        ShopFlow.addToCart(home, "1003", "102", null)             // Lemonade 150
        val cart = GlobalContext.get().get<ShopRepository>()
        val tariffId = home.presenter.tariffId!!
        // until reports whether the condition came true, so check fails with the cart's content.
        check(ShopFlow.until { cart.getCartList(tariffId).size == 2 }) { "cart: ${cart.getCartList(tariffId)}" }
        // The additive picked for Pepperoni is kept in additiveIds as a string of ids.
        assertEquals("1", cart.getCartList(tariffId).first { it.productName == "Pepperoni" }.additiveIds)

        home.findViewById<View>(R.id.bottom_container).performClick()
        val shop = ShopFlow.open(ShopRootActivity::class.java, shadowOf(home).nextStartedActivity)
        val price = { shop.findViewById<TextView>(R.id.tv_cart_price)?.text?.toString().orEmpty() }
        // The stand-in prices the cart as the server does: 580 + 150, plus 105 delivery (99 + 15 per km, 0.4 km).
        check(ShopFlow.until { price().startsWith("835 ") }) { "price: ${price()}" }
        tapPlus(shop, "Pepperoni")
        // 2 × 580 + 150 + 105 delivery = 1415.
        check(ShopFlow.until { price().startsWith("1415 ") }) { "price after plus: ${price()}" }
        // The rows keep unit prices through the server's check: a later change shows Pepperoni at 520 + 60 again.
        tapPlus(shop, "Lemonade")
        // 2 × 580 + 2 × 150 + 105 = 1565.
        check(ShopFlow.until { price().startsWith("1565 ") }) { "price after the second plus: ${price()}" }
        val pepperoni = row(shop, "Pepperoni").findViewById<TextView>(R.id.tv_cost).text.toString()
        check(pepperoni.startsWith("580 ")) { "Pepperoni's row: $pepperoni" }
        // So does a quantity set in the dialog: Margherita 40 cm (590, was 650) with Jalapeno 40, two of them.
        ShopFlow.addToCart(home, "1001", "101", "Jalapeno", "40 cm", 2)
        val margherita = await("Margherita in the cart") { cart.getCartList(tariffId).firstOrNull { it.productName == "Margherita" } }
        // priceWithDiscount is a string with two decimals.
        assertEquals("590.00" to 2, margherita.priceWithDiscount to margherita.quantity)
    }

    @Test
    fun `the cart of a provider with cutlery offers it`() {
        val home = ShopFlow.home()
        ShopFlow.addToCart(home, "1003", "102", null)
        home.findViewById<View>(R.id.bottom_container).performClick()
        val shop = ShopFlow.open(ShopRootActivity::class.java, shadowOf(home).nextStartedActivity)
        // Passes once the cutlery label appears among the shop's texts.
        check(ShopFlow.until { shop.getString(R.string.cutlery) in ShopFlow.texts(shop) }) { "no cutlery: ${ShopFlow.texts(shop)}" }
    }

    /**
     * Walks up from the product's name until a parent holds btn_plus; throws if the name is not
     * shown.
     */
    private fun row(shop: ShopRootActivity, name: String): View {
        var row: View? = ShopFlow.find(shop.window.decorView, name)
        while (row != null && row.findViewById<View>(R.id.btn_plus) == null) row = row.parent as? View
        return row!!
    }

    private fun tapPlus(shop: ShopRootActivity, name: String) = row(shop, name).findViewById<View>(R.id.btn_plus).performClick()
}
