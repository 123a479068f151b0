/*
 * Chooses delivery addresses on the shop home and checks where they end up. The private choose
 * helper taps the address line, taps "add address" on the sheet that opens, and hands the
 * resulting AutocompleteDialog to pickAddress, which types the query and taps the matching row.
 * The tests read the order's addresses in OrderRepository, the home's address line, the order's
 * providerAddressId, the cart price and the refusal popup. popups reads only the dialogs still
 * showing, so its checks see what is open at that moment.
 */
package com.veltalix.demorestaurant.ui.main.provider

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.await
import com.veltalix.demorestaurant.started
import com.veltalix.demorestaurant.waitFor
import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.shop.ShopRepository
import com.veltalix.demorestaurant.ui.dialog.address_shop_selection.AddressShopSelectionDialog
import com.veltalix.demorestaurant.ui.dialog.autocomplete.AutocompleteDialog
import com.veltalix.demorestaurant.ui.dialog.autocomplete.pickAddress
import com.veltalix.demorestaurant.ui.shop.ShopFlow
import com.veltalix.demorestaurant.ui.shop.ShopRootActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The delivery address chosen on the shop home (its address line → the address sheet → "add address" → the address
 * search): inside Pizza Corner's delivery zone it becomes the order's address; outside every zone the home says
 * the provider does not deliver there.
 */
@RunWith(RobolectricTestRunner::class)
class DeliveryAddressTest {

    /**
     * Each step waits for the previous one's fragment, so calling choose while another address
     * sheet is open would find that sheet first.
     */
    private fun choose(home: MainProviderActivity, query: String) {
        home.findViewById<View>(R.id.tv_address).performClick()
        // await retries until the sheet's dialog has a window, then returns its decor view so
        // ShopFlow.tap can search the rows for the add-address text.
        val sheet = await("the address sheet") {
            home.supportFragmentManager.fragments.filterIsInstance<AddressShopSelectionDialog>().firstOrNull()?.dialog?.window?.decorView
        }
        ShopFlow.tap(sheet, home.getString(R.string.add_address))
        // The address search is looked up among the home's fragments the same way, but the Dialog
        // itself is returned, which pickAddress takes.
        val search = await("the address search") {
            home.supportFragmentManager.fragments.filterIsInstance<AutocompleteDialog>().firstOrNull()?.dialog
        }
        pickAddress(search, query)
    }

    /**
     * ShadowDialog keeps every dialog that was ever shown. isShowing drops the closed ones, and
     * mapNotNull drops those without an android.R.id.message view.
     */
    private fun popups() = ShadowDialog.getShownDialogs().filter { it.isShowing }
        .mapNotNull { it.findViewById<TextView>(android.R.id.message)?.text?.toString() }

    @Test
    fun `an address inside the delivery zone becomes the order's address`() {
        val home = ShopFlow.home()
        choose(home, "Market Lane")
        val orders = GlobalContext.get().get<OrderRepository>()
        // The order id comes from the home's presenter; await retries until the first stored
        // address label contains the query, so the choice has reached the repository.
        await("the order's address") {
            orders.getAddresses(home.presenter.order.id).firstOrNull()?.takeIf { "Market Lane" in it.label }
        }
        await("the home's address line") { home.findViewById<TextView>(R.id.tv_address).text.takeIf { "Market Lane" in it } }
        // After both waits the order's providerAddressId must be 11.
        assertEquals("11", home.presenter.order.providerAddressId)
        // Checked after both waits, so a refusal popup shown during the choice would still be open
        // and listed here.
        assertFalse(home.getString(R.string.address_is_not_in_provider_delivery_polygon) in popups())
    }

    @Test
    fun `the address sheet opens on the first start of the home, not on the next`() {
        val first = ShopFlow.home()
        // The first home's sheet must appear; the second start of the home must not open one.
        await("the address sheet") { sheetOf(first) }
        val next = ShopFlow.home()
        // idle runs all queued main-looper work, so a sheet scheduled by the second start would
        // exist by the assert.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(sheetOf(next))
    }

    private fun sheetOf(home: MainProviderActivity) =
        home.supportFragmentManager.fragments.filterIsInstance<AddressShopSelectionDialog>().firstOrNull()

    @Test
    fun `the cart prices delivery to the Lakeside address picked after starts of the home in Riverton`() {
        // After two starts in Riverton the order already holds an address, which the cart price
        // below must not use.
        repeat(2) { ShopFlow.home() } // each start of the home puts the saved address on the order again
        val home = ShopFlow.start()
        // chooseCity switches the running home to Lakeside; waitFor holds until the order's
        // provider address is 21 before a new address is picked.
        ShopFlow.chooseCity(home, "Lakeside")
        waitFor("Sushi Bar's address") { home.get().presenter.order.providerAddressId == "21" }
        choose(home.get(), "Bridge Road")
        await("the home's address line") { home.get().findViewById<TextView>(R.id.tv_address).text.takeIf { "Bridge Road" in it } }
        // Item 2001 of 201 from provider "2" goes into the cart; null is passed through as is.
        ShopFlow.addToCart(home.get(), "2001", "201", null, provider = "2") // Philadelphia roll, 590
        // The cart is read from ShopRepository by the presenter's tariffId, which must be set by
        // this point or the !! throws.
        waitFor("the roll in the cart") { GlobalContext.get().get<ShopRepository>().getCartList(home.get().presenter.tariffId!!).isNotEmpty() }
        // Tapping the bottom bar starts ShopRootActivity, which the next line builds from the
        // started intent.
        home.get().findViewById<View>(R.id.bottom_container).performClick()
        val shop = ShopFlow.open(ShopRootActivity::class.java, started(ShopRootActivity::class.java))
        val price = { shop.findViewById<TextView>(R.id.tv_cart_price)?.text?.toString().orEmpty() }
        // 590 + cutlery 20 + delivery to Bridge Road 114 (99 + 15 per km, 1 km from Sushi Bar), not to an address the order held before
        check(ShopFlow.until { price().startsWith("724 ") }) { "price: ${price()}" }
    }

    @Test
    fun `an address outside every delivery zone is refused`() {
        val home = ShopFlow.home()
        choose(home, "University Street")
        // The refusal passes only if a showing popup's text equals the
        // address_is_not_in_provider_delivery_polygon string exactly.
        await("the refusal") { popups().firstOrNull { it == home.getString(R.string.address_is_not_in_provider_delivery_polygon) } }
    }
}
