/*
 * Builds the list the filter dialog shows from the shop's product property types. It also loads
 * the profile once, when the first view attaches.
 */
package com.veltalix.demorestaurant.ui.dialog.product_filter

import android.content.Context

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.shop.ShopRepository
import com.veltalix.demorestaurant.ui.base.recyclerview.ViewHolderFactory

import moxy.MvpPresenter

class ProductFilterPresenter(
    val context: Context,
    private val profileRepository: ProfileRepository,
    private val shopRepository: ShopRepository,
    private val orderRepository: OrderRepository
) :
    MvpPresenter<ProductFilterView>() {

    lateinit var profile: Profile

    /**
     * Runs once per presenter, so a reattached view receives the kept list from the view state
     * instead of triggering a rebuild.
     */
    override fun onFirstViewAttach() {
        profile = profileRepository.getProfile()
        preparePropertyList()
    }

    private fun preparePropertyList() {
        val data = mutableListOf<IHasId>()

        val productPropertyTypes = shopRepository.getProductPropertyTypeList()

        productPropertyTypes.forEachIndexed { index, type ->
            val propertyList = type.propertyList

            // A type with no properties adds nothing, neither a header nor a divider.
            if (propertyList.isNotEmpty()) {
                data.add(type)
                data.addAll(propertyList)
                // The divider test uses the full type list, e.g. types A with two properties and
                // an empty B give A, a1, a2, Divider.
                if (index < productPropertyTypes.size - 1) {
                    data.add(ViewHolderFactory.Divider(2))
                }
            }
        }

        viewState.showPropertyList(data)
    }

}
