/*
 * Sits between a presenter and CatalogView screens. Each CatalogView call is wrapped in a command
 * object, handed to the Moxy command queue, and then forwarded to every attached view. All five
 * commands use OneExecutionStateStrategy. A call made while no view is attached therefore stays
 * queued and is applied once when a view attaches. afterApply then drops it, so it is not replayed
 * when a view reattaches later.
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

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy

class `CatalogView$$State` : MvpViewState<CatalogView>(), CatalogView {

    override fun initVars(profile: Profile?, order: Order?, currentAddress: Address?, tariff: Tariff?) {
        val command = InitVarsCommand(profile, order, currentAddress, tariff)
        // Queued before the view check, so the call is kept even when no screen is present to
        // receive it.
        viewCommands.beforeApply(command)
        // Returning here skips afterApply, which leaves the command waiting in the queue for the
        // next attach.
        if (hasNotView()) return
        views.forEach { it.initVars(profile, order, currentAddress, tariff) }
        // Removes the command from the queue now that every attached view has received it.
        viewCommands.afterApply(command)
    }

    /**
     * Both lists are passed to views exactly as given, and the command keeps the same list
     * references.
     */
    override fun showSectionList(sectionList: List<Section>, products: List<IHasId>) {
        val command = ShowSectionListCommand(sectionList, products)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.showSectionList(sectionList, products) }
        viewCommands.afterApply(command)
    }

    override fun isFilterExist(filterExist: Boolean) {
        val command = IsFilterExistCommand(filterExist)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.isFilterExist(filterExist) }
        viewCommands.afterApply(command)
    }

    /**
     * A null pair is queued and forwarded like any other value.
     */
    override fun showProvider(pair: Pair<Provider, ProviderAddress>?) {
        val command = ShowProviderCommand(pair)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.showProvider(pair) }
        viewCommands.afterApply(command)
    }

    override fun showUpdatedProduct(product: Product?) {
        val command = ShowUpdatedProductCommand(product)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.showUpdatedProduct(product) }
        viewCommands.afterApply(command)
    }

    /**
     * Holds the call's arguments so it can be replayed on a view that attaches later; the string
     * is the command's tag in the queue.
     */
    inner class InitVarsCommand(@JvmField val profile: Profile?, @JvmField val order: Order?, @JvmField val currentAddress: Address?, @JvmField val tariff: Tariff?) :
        ViewCommand<CatalogView>("initVars", OneExecutionStateStrategy::class.java) {
        /**
         * Runs when the queue replays this command on a newly attached view.
         */
        override fun apply(mvpView: CatalogView) {
            mvpView.initVars(profile, order, currentAddress, tariff)
        }
    }

    inner class ShowSectionListCommand(@JvmField val sectionList: List<Section>, @JvmField val products: List<IHasId>) :
        ViewCommand<CatalogView>("showSectionList", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: CatalogView) {
            mvpView.showSectionList(sectionList, products)
        }
    }

    inner class IsFilterExistCommand(@JvmField val filterExist: Boolean) :
        ViewCommand<CatalogView>("isFilterExist", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: CatalogView) {
            mvpView.isFilterExist(filterExist)
        }
    }

    inner class ShowProviderCommand(@JvmField val pair: Pair<Provider, ProviderAddress>?) :
        ViewCommand<CatalogView>("showProvider", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: CatalogView) {
            mvpView.showProvider(pair)
        }
    }

    /**
     * Queued like the other commands, so an update made while the screen is detached is delivered
     * on reattach.
     */
    inner class ShowUpdatedProductCommand(@JvmField val product: Product?) :
        ViewCommand<CatalogView>("showUpdatedProduct", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: CatalogView) {
            mvpView.showUpdatedProduct(product)
        }
    }
}
