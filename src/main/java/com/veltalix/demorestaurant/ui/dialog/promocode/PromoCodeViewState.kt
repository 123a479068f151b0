/*
 * Sits between the presenter and its views: each show method wraps its arguments in a command,
 * lets the command queue apply that method's strategy, forwards the call to every attached view
 * and then reports it applied. With no view attached it stops after queueing, so the command waits
 * to be replayed when a view attaches.
 */
package com.veltalix.demorestaurant.ui.dialog.promocode

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.state.ScreenState

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

class `PromoCodeView$$State` : MvpViewState<PromoCodeView>(), PromoCodeView {

    override fun showProfile(profile: Profile) {
        val command = ShowProfileCommand(profile)
        viewCommands.beforeApply(command)
        // Returning here skips afterApply, so even a one-execution command stays queued until a
        // view attaches and runs it.
        if (hasNotView()) return
        for (view in views) view.showProfile(profile)
        viewCommands.afterApply(command)
    }

    /**
     * Keeps the profile so the queue can apply it to a view that attaches later.
     */
    inner class ShowProfileCommand(val profile: Profile) :
        ViewCommand<PromoCodeView>("showProfile", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: PromoCodeView) {
            mvpView.showProfile(profile)
        }
    }

    override fun showExcitingPromo(promo: String) {
        val command = ShowExcitingPromoCommand(promo)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) view.showExcitingPromo(promo)
        viewCommands.afterApply(command)
    }

    /**
     * Its one-execution strategy drops it from the queue after it runs, so a recreated view does
     * not show the promo again.
     */
    inner class ShowExcitingPromoCommand(val promo: String) :
        ViewCommand<PromoCodeView>("showExcitingPromo", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: PromoCodeView) {
            mvpView.showExcitingPromo(promo)
        }
    }

    override fun showScreenState(screenState: ScreenState) {
        val command = ShowScreenStateCommand(screenState)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) view.showScreenState(screenState)
        viewCommands.afterApply(command)
    }

    /**
     * Only the newest screen state is kept, so a reattached view shows the last Success or Warning
     * rather than an earlier Loading.
     */
    inner class ShowScreenStateCommand(val screenState: ScreenState) :
        ViewCommand<PromoCodeView>("showScreenState", AddToEndSingleStrategy::class.java) {

        override fun apply(mvpView: PromoCodeView) {
            mvpView.showScreenState(screenState)
        }
    }

}
