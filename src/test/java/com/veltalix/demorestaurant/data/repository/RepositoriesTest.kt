/*
 * Drives the profile, shop and order repositories against the app's database and an API service
 * from ServiceFactory, under Robolectric, and checks what they store and read back. Each test
 * builds its repository directly from the shared fields, so no dependency container is involved.
 * The database is closed after every test. The last test reads a JSON reply with a lenient Gson
 * and uses no database.
 */
package com.veltalix.demorestaurant.data.repository

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.veltalix.demorestaurant.data.PreferencesHelper
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.PaymentType
import com.veltalix.demorestaurant.data.model.shop.CartItem
import com.veltalix.demorestaurant.data.model.shop.ProductType
import com.veltalix.demorestaurant.data.network.ServiceFactory
import com.veltalix.demorestaurant.data.network.response.ClientProfileResponse
import com.veltalix.demorestaurant.data.repository.order.OrderRepositoryImpl
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepositoryImpl
import com.veltalix.demorestaurant.data.repository.shop.ShopRepositoryImpl
import com.veltalix.demorestaurant.data.storage.AppDatabase
import com.veltalix.demorestaurant.data.storage.mappers.ClientProfileToProfileMapper
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The repositories as the app's Koin providers build them, on the app's own database.
 */
@RunWith(RobolectricTestRunner::class)
class RepositoriesTest {

    private val app = RuntimeEnvironment.getApplication()
    private val db = AppDatabase.getInstance(app)
    private val api = ServiceFactory.makeService(false, app)

    @After
    fun close() = db.close()

    @Test
    fun profileCreatedAtStartIsSavedAndReadBack() {
        val profiles = ProfileRepositoryImpl(app, api, db.profileDao!!, PreferencesHelper(app), ClientProfileToProfileMapper(), Gson())
        // the splash creates a fresh profile when none is stored
        val profile = runBlocking { profiles.getProfileAsync() ?: profiles.resetProfile(true) }
        // profile is either the stored profile or the newly created one; getProfileAsync suspends,
        // which is why both calls ran inside runBlocking.
        profiles.setProfileCityData(profile.id, "2", "RUB")
        profiles.selectProfilePayment(profile, PaymentType("4111", "CARD"))

        val stored = profiles.getProfile()
        // The test never passes a country code, so this checks a value the repository fills in by
        // itself for this setup.
        assertEquals("RU", stored.countryCode)
        assertEquals("2", stored.cityId)
        assertEquals("RUB", stored.balanceCurrency)
        assertEquals("CARD", stored.paymentType)
        // selectProfilePayment stores both parts of the PaymentType: the type and the card number.
        assertEquals("4111", stored.pan)
    }

    @Test
    fun cartLinesAreAddedChangedAndSummed() {
        val shop = ShopRepositoryImpl(app, api, db.shopDao!!)
        // as the catalogue adds a product: its type first, then one cart line
        shop.upsertProductType(ProductType("2", "40 cm", "650", "590", "850 g").apply { productId = "10" })
        val line = CartItem("10", "5", "2", "Pizza", "40 cm", "", 1, "650", "100", "7")
        // insertCartItem returns the new row id. It must be set on the line so that updateCartItem
        // changes this row instead of another.
        line.id = shop.insertCartItem(line)
        line.quantity = 3
        shop.updateCartItem(line)

        // The count is keyed by product "10" and the line's last constructor value "7", the same
        // key the summary cost uses.
        assertEquals(3, shop.getCartItemCount("10", "7"))
        // the discounted type cost counts: 590 * 3
        assertEquals(1770.0, shop.getCartSummaryCost("7"), 0.001)
    }

    @Test
    fun ordersAreStoredListedAndObsoleteOnesCleared() {
        val orders = OrderRepositoryImpl(api, db.tenantDao!!, db.orderDao!!, app, PreferencesHelper(app))
        // The returned row id is what later calls use to address this draft order.
        val tempId = orders.insertOrder(Order("temp"))
        orders.insertOrder(Order("new").apply { orderId = "55" })
        orders.insertOrder(Order("unknown"))
        orders.setOrderTimeInterval(tempId, "slot-1")

        // After the clearing, the draft must still carry its time slot, and the order with server
        // id "55" must still be the active one.
        orders.clearObsoleteOrders()

        // Of the three inserted orders, only the draft appears in the temp list.
        assertEquals(listOf("temp"), orders.getTempOrderList().map { it.status })
        assertEquals("slot-1", orders.getOrder(tempId)?.orderTimeInterval)
        assertEquals("55", orders.getActiveOrder()?.orderId)

        // checkout writes one typed field of the order's address at a time
        val addressId = orders.insertAddressI(Address(false, "ORDER").apply { orderId = tempId })
        // The field is named by a string key and set separately from the others.
        orders.updateAddressField(addressId, "floor", "3")
        assertEquals("3", orders.getAddress(addressId)?.floor)
    }

    @Test
    fun `a client profile reply without phones or companies reads them as empty lists`() {
        // read by the Gson of the API's converter (ServiceFactory.makeService)
        val reply = GsonBuilder().setLenient().create().fromJson(
            """{"code":0,"info":"OK","result":{"client_profile":{"client_id":7,"name":"Anna"}}}""", ClientProfileResponse::class.java)
        // The JSON has neither list, so these asserts pass only if the model yields empty lists
        // where Gson sets nothing.
        val client = reply.result!!.clientProfile!!
        assertEquals(emptyList<Any>(), client.clientPhones)
        assertEquals(emptyList<Any>(), client.clientCompanies)
    }
}
