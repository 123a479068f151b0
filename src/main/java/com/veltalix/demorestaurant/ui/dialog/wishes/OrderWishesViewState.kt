/*
 * Implements the view as Moxy's command recorder. Each call is wrapped in a command and queued
 * under the AddToEndSingle strategy, which drops any earlier command of the same kind. It is then
 * forwarded to every attached view. A dialog that attaches later receives the queued profile and
 * list.
 */
package com.veltalix.demorestaurant.ui.dialog.wishes

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.tariff.TariffOption

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy

open class `OrderWishesView$$State` : MvpViewState<OrderWishesView>(), OrderWishesView {
    inner class ShowProfileCommand(val profile: Profile) : ViewCommand<OrderWishesView>("showProfile", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: OrderWishesView) {
            mvpView.showProfile(profile)
        }
    }

    override fun showProfile(profile: Profile) {
        val showProfileCommand = ShowProfileCommand(profile)
        // Queuing comes before the view check, so a call made with no view attached is still kept
        // for delivery on attach.
        viewCommands.beforeApply(showProfileCommand)

        if (hasNotView()) return

        views.forEach {
            it.showProfile(profile)
        }
        // afterApply runs only once the command has reached every view. Under this strategy the
        // command stays queued for views that attach later.
        viewCommands.afterApply(showProfileCommand)
    }


    inner class ShowWishesListCommand(val optionList: List<TariffOption>) : ViewCommand<OrderWishesView>("showWishesList", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: OrderWishesView) {
            mvpView.showWishesList(optionList)
        }
    }

    override fun showWishesList(optionList: List<TariffOption>) {
        val showWishesListCommand = ShowWishesListCommand(optionList)
        viewCommands.beforeApply(showWishesListCommand)

        if (hasNotView()) return

        views.forEach {
            it.showWishesList(optionList)
        }
        viewCommands.afterApply(showWishesListCommand)
    }
}
