/*
 * Builds the address list this screen shows and loads the profile and temporary order when the
 * view first attaches. getClientOwnAddresses reads the lateinit profile, so it must run after
 * onFirstViewAttach. With a phone number it asks the tenant repository for saved addresses and
 * sorts them with the current location and a trailing "other" item. With no phone or a failed
 * request it shows only the current location and "other". The result is kept in addressList and
 * pushed through showAddressList, while working hours and provider addresses are lookups passed on
 * to the shop repository.
 */
package com.veltalix.demorestaurant.ui.dialog.address_shop_selection.fragment

import android.content.Context

import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.base.Point
import com.veltalix.demorestaurant.data.model.shop.address.ProviderAddress
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.network.response.ClientOwnAddressItem
import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.shop.ShopRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.util.CollectionHelper
import com.veltalix.demorestaurant.util.HashMD5

import io.reactivex.disposables.Disposable

import moxy.MvpPresenter

class ShopAddressListPresenter(
     private  val context: Context,
     private val profileRepository: ProfileRepository,
    private val shopRepository: ShopRepository,
    private val tenantRepository: TenantRepository,
    private val orderRepository: OrderRepository
) : MvpPresenter<ShopAddressListView>() {
    /**
     * Set in onFirstViewAttach; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var profile: Profile
    /**
     * Last list sent to the view: replaced after a successful load, cleared and refilled by the
     * fallback path.
     */
    var addressList: MutableList<Address> = mutableListOf()
    var order: Order? = null

    override fun onFirstViewAttach() {
        profile = profileRepository.getProfile()
        order = orderRepository.getTempOrder()!!
        viewState.init(profile)
    }

    fun getWorkingHours(address: ProviderAddress): Pair<String, String> {
        return shopRepository.getWorkingHours(address)
    }

    /**
     * Only currentLocation affects the result; selectedAddress and isLocationPermissionAllowed are
     * not read here.
     */
    fun getClientOwnAddresses(selectedAddress: Point?, currentLocation: Point?, isLocationPermissionAllowed: Boolean) {
        // An empty phone skips the network call and goes straight to the fallback list.
        if (profile.phone.isNotEmpty()) {
            tenantRepository.getClientOwnAddresses(profile, object: RequestCallbackListener {
                override fun onError(throwable: Throwable) {
                    throwable.printStackTrace()
                    // Without saved addresses, show only the current location and the "other" entry.
                    showCurrentLocationAndOther(currentLocation)
                }
                override fun onPostExecute() { }
                override fun onPreExecute(disposable: Disposable) { }
                override fun onSuccess(result: List<Any>) {
                    val addresses = arrayListOf<Address>()

                    // checkItemsAre can return null, in which case no saved addresses are added
                    // and only the current location and "other" remain.
                    with(CollectionHelper) { result.checkItemsAre<ClientOwnAddressItem>() }?.forEach {
                        // MD5 of city, street, house, label, lat and lon joined in that order, so
                        // two saved entries with identical fields get the same hash.
                        it.address.hash = HashMD5.getHash(with(it.address){city + street + house + label + lat + lon})
                        it.address.type = it.type
                        it.address.useType = "SAVED"
                        it.address.orderId = it.id.toLong()
                        it.address.isChecked = false
                        addresses.add(it.address)

                        // Position drives the sort below: home 1, work 2, any other type 3, so
                        // saved types work, home, gym end up as home, work, gym.
                        when(it.address.type) {
                            "home" -> it.address.position = 1
                            "work" -> it.address.position = 2
                            else -> { it.address.position = 3 }
                        }
                    }

                    // The current location is inserted first, but its position is not set here, so
                    // where it lands after sorting depends on the position it already holds.
                    currentLocation?.let {
                        val addr = it as Address
                        addr.useType = "CURRENT"
                        addr.isGps = true
                        addresses.add(0, addr)
                    }
                    // Trailing fake item for the "other" entry
                    val fakeItem = Address("FAKE", "other")
                    // Int.MAX_VALUE keeps the "other" item last after sorting.
                    fakeItem.position = Int.MAX_VALUE
                    addresses.add(fakeItem)
                    // sortedBy is stable, so saved addresses with equal positions keep the order
                    // the server returned.
                    val sortedList = addresses.toMutableList().sortedBy { it.position }
                    addressList = sortedList.toMutableList()
                    viewState.showAddressList(sortedList)
                }
            })
        } else {
            showCurrentLocationAndOther(currentLocation)
        }
    }

    /**
     * Positions are fixed to 0 and 1 here, giving the current location then "other", or "other"
     * alone when currentLocation is null.
     */
    private fun showCurrentLocationAndOther(currentLocation: Point?) {
        addressList.clear()
        currentLocation?.let {
            val addr = it as Address
            addr.position = 0
            addr.useType = "CURRENT"
            addr.isGps = true
            addressList.add(addr)
        }
        val fakeItem = Address("FAKE", "other")
        fakeItem.position = 1
        addressList.add(fakeItem)
        viewState.showAddressList(addressList)
    }

    /**
     * A null provider id yields an empty list without calling the repository.
     */
    fun getProviderAddressList(providerId: String?): List<ProviderAddress> {
        return if (providerId == null) emptyList()
        else shopRepository.getProviderAddressList(providerId)
    }
}
