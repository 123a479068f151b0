package com.veltalix.demorestaurant.ui.shop

import android.view.View
import android.widget.TextView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.repository.shop.ShopRepository
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The product dialog puts a product with an additive into the cart; the cart shows the server's price. */
@RunWith(RobolectricTestRunner::class)
class ProductCartTest {

    @Test
    fun `a product with an additive and a drink go into the cart, whose server price follows a changed quantity`() {
        val home = ShopFlow.home()
        ShopFlow.addToCart(home, "1002", "101", "Extra cheese")   // Pepperoni 520 + cheese 60
        ShopFlow.addToCart(home, "1003", "102", null)             // Lemonade 150
        val cart = GlobalContext.get().get<ShopRepository>()
        val tariffId = home.presenter.tariffId!!
        check(ShopFlow.until { cart.getCartList(tariffId).size == 2 }) { "cart: ${cart.getCartList(tariffId)}" }
        assertEquals("1", cart.getCartList(tariffId).first { it.productName == "Pepperoni" }.additiveIds)

        home.findViewById<View>(R.id.bottom_container).performClick()
        val shop = ShopFlow.open(ShopRootActivity::class.java, shadowOf(home).nextStartedActivity)
        val price = { shop.findViewById<TextView>(R.id.tv_cart_price)?.text?.toString().orEmpty() }
        // The stand-in prices the cart as the server does: 580 + 150, plus 105 delivery (99 + 15 per km, 0.4 km).
        check(ShopFlow.until { price().startsWith("835 ") }) { "price: ${price()}" }
        var row: View? = ShopFlow.find(shop.window.decorView, "Pepperoni")
        while (row != null && row.findViewById<View>(R.id.btn_plus) == null) row = row.parent as? View
        row!!.findViewById<View>(R.id.btn_plus).performClick()
        check(ShopFlow.until { price().startsWith("1415 ") }) { "price after plus: ${price()}" }
    }
}
