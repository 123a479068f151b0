/*
 * Declares the catalog screen's contract with its presenter, covering setup data, sections with
 * products, filter state, provider details and single-product refreshes. Every method is marked
 * @OneExecution. A call made while no screen is attached is therefore delivered once on the next
 * attach and then discarded, not replayed on later attaches.
 */
package com.veltalix.demorestaurant.ui.shop.catalog

import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.shop.Product
import com.veltalix.demorestaurant.data.model.shop.Provider
import com.veltalix.demorestaurant.data.model.shop.Section
import com.veltalix.demorestaurant.data.model.shop.address.ProviderAddress
import com.veltalix.demorestaurant.data.model.tariff.Tariff

import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface CatalogView : MvpView {

    @OneExecution
    fun initVars(profile: Profile?, order: Order?, currentAddress: Address?, tariff: Tariff?)

    @OneExecution
    fun showSectionList(sectionList: List<Section>, products: List<IHasId>)

    @OneExecution
    fun isFilterExist(filterExist: Boolean)

    @OneExecution
    fun showProvider(pair: Pair<Provider, ProviderAddress>?)

    @OneExecution
    fun showUpdatedProduct(product: Product?)

}
