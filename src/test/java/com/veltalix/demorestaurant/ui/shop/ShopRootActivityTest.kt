package com.veltalix.demorestaurant.ui.shop

import android.content.Intent
import android.view.View
import com.veltalix.demorestaurant.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The catalog the shop home opens: the provider's sections, then a section's items. */
@RunWith(RobolectricTestRunner::class)
class ShopRootActivityTest {

    @Test
    fun `the catalog opened from the home shows the provider's sections and a section's items`() {
        val home = ShopFlow.home()
        // The intent the home's provider item starts (MainProviderActivity.openShop).
        val shop = ShopFlow.open(ShopRootActivity::class.java, Intent(home, ShopRootActivity::class.java).apply {
            putExtra("provider_id", home.presenter.providerId)
            putExtra(ShopRootActivity.SHOP_SCREEN_TYPE, R.id.nav_sections)
            putExtra(ShopRootActivity.SHOP_SCREEN_CALLER, ShopRootActivity.SHOP_SCREEN_CALLER_PROVIDER)
        })
        check(ShopFlow.until { "Drinks" in ShopFlow.texts(shop) }) { "no sections: ${ShopFlow.texts(shop)}" }
        var item: View? = ShopFlow.find(shop.window.decorView, "Drinks")
        while (item != null && !item.hasOnClickListeners()) item = item.parent as? View
        item!!.performClick()
        check(ShopFlow.until { "Lemonade" in ShopFlow.texts(shop) }) { "no items: ${ShopFlow.texts(shop)}" }
    }
}
