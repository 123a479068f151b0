/*
 * Implements the search view as a proxy that the presenter calls in place of a real screen. Each
 * call wraps its argument in a command, hands the command to the queue, forwards the call to every
 * attached view, and then lets the queue drop it. A command that finds no view stays queued, and a
 * view that attaches later receives it once through the command's apply.
 */
package com.veltalix.demorestaurant.ui.shop.search_items

import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.shop.Product
import com.veltalix.demorestaurant.data.state.ScreenState
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy

class `SearchProductView$$State`:
    MvpViewState<SearchProductView>(),
    SearchProductView
{

    // Keeps the captured argument so that the queue can call apply later and deliver it to a view
    // that was not attached at the original call.
    inner class ShowLoadingCommand internal constructor(val isLoading: Boolean) : ViewCommand<SearchProductView>("showLoading", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: SearchProductView) {
            mvpView.showLoading(isLoading)
        }

    }

    override fun showLoading(isLoading: Boolean) {
        val viewCommand = ShowLoadingCommand(isLoading)
        // With the one-execution strategy, beforeApply adds the command to the queue that is
        // replayed to views when they attach.
        viewCommands.beforeApply(viewCommand)
        // With no view attached, the method returns before afterApply, so the command stays queued
        // and runs once when a view attaches. For example, a loading flag set while the screen is
        // being recreated is still delivered.
        if(views.isNullOrEmpty()) return
        for (view in views)
        view.showLoading(isLoading)
        // afterApply removes the command again, so a view that attaches later does not get a call
        // that was already delivered.
        viewCommands.afterApply(viewCommand)
    }

    inner class ShowScreenStateCommand internal constructor(val screenState: ScreenState?) : ViewCommand<SearchProductView>("showScreenState", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: SearchProductView) {
            mvpView.showScreenState(screenState)
        }

    }

    // Uses the same queue, deliver and drop sequence as showLoading; a null screen state is
    // forwarded unchanged.
    override fun showScreenState(screenState: ScreenState?) {
        val viewCommand = ShowScreenStateCommand(screenState)
        viewCommands.beforeApply(viewCommand)
        if(views.isNullOrEmpty()) return
        for (view in views)
        view.showScreenState(screenState)
        viewCommands.afterApply(viewCommand)
    }

    inner class ShowContentCommand internal constructor(val contentList: List<IHasId>?) : ViewCommand<SearchProductView>("showContent", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: SearchProductView) {
            mvpView.showContent(contentList)
        }

    }

    override fun showContent(contentList: List<IHasId>?) {
        val viewCommand = ShowContentCommand(contentList)
        viewCommands.beforeApply(viewCommand)
        if(views.isNullOrEmpty()) return
        for (view in views)
        view.showContent(contentList)
        viewCommands.afterApply(viewCommand)
    }

    inner class ShowUpdatedProductCommand internal constructor(val product: Product?) : ViewCommand<SearchProductView>("showUpdatedProduct", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: SearchProductView) {
            mvpView.showUpdatedProduct(product)
        }

    }

    // Delivers a single product update and does no checks on its argument.
    override fun showUpdatedProduct(product: Product?) {
        val viewCommand = ShowUpdatedProductCommand(product)
        viewCommands.beforeApply(viewCommand)
        if(views.isNullOrEmpty()) return
        for (view in views)
        view.showUpdatedProduct(product)
        viewCommands.afterApply(viewCommand)
    }
}
