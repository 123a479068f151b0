/*
 * Decides which delivery types the address/shop selection dialog offers and pushes them to the
 * view. init must run first: it stores its arguments, loads the temporary order and profile, then
 * collects delivery types from all addresses of the given provider.
 */
package com.veltalix.demorestaurant.ui.dialog.address_shop_selection

import android.content.Context

import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.shop.Provider
import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.shop.ShopRepository
import com.veltalix.demorestaurant.util.CollectionHelper

import moxy.MvpPresenter

class AddressShopSelectionPresenter(
    val context: Context,
    private val shopRepository: ShopRepository,
    private val orderRepository: OrderRepository,
    private val profileRepository: ProfileRepository
) : MvpPresenter<AddressShopSelectionView>() {

    lateinit var profile: Profile
    private lateinit var order: Order
    private var summaryCost: Double = 0.0
    private var provider: Provider? = null
    private var isOnCheckoutScreenCalled: Boolean = false

    fun init(
        provider: Provider?,
        summaryCost: Double,
        isOnCheckoutScreenCalled: Boolean
    ) {

        this.provider = provider
        this.summaryCost = summaryCost
        // Throws NullPointerException if the repository has no temporary order, so a temp order
        // must exist before init is called.
        order = orderRepository.getTempOrder()!!
        profile = profileRepository.getProfile()
        this.isOnCheckoutScreenCalled = isOnCheckoutScreenCalled

        // Without a provider only delivery is offered
        val list = mutableListOf<String>()
        provider?.let {
            // Each address's deliveryType string is expanded into a list by CollectionHelper, and
            // every entry is appended, duplicates included.
            shopRepository.getProviderAddressList(it.providerId).forEach { address ->
                list.addAll(CollectionHelper.convertStringToList(address.deliveryType))
            }
        } ?: run {
            list.add("delivery")
        }

        // distinct keeps first occurrences in order, e.g. [delivery, pickup, delivery] becomes
        // [delivery, pickup].
        viewState.showFragmentList(list.distinct())
    }
}
