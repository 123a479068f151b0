/*
 * Wraps each PriceOfferView call in a command, queues it, forwards it to every attached view and
 * then marks it applied. Each command's strategy decides what stays queued for views that attach
 * later. init and showProfile keep only their latest command. showScreenState is dropped once it
 * has run.
 */
package com.veltalix.demorestaurant.ui.dialog.price_offer

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.state.ScreenState

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

class `PriceOfferView$$State` : MvpViewState<PriceOfferView>(), PriceOfferView {

    override fun init(profile: Profile) {
        val command = InitCommand(profile)
        // beforeApply lets the strategy edit the queue first: an earlier init command is removed
        // and this one goes to the end, so two init calls leave one.
        viewCommands.beforeApply(command)

        // With no view attached, afterApply is skipped and the command stays queued until a view
        // attaches.
        if (hasNotView()) return

        views.forEach { it.init(profile) }

        // The command stays queued once delivered, so a view recreated after a rotation gets it
        // again.
        viewCommands.afterApply(command)
    }

    override fun showProfile(profile: Profile) {
        val command = ShowProfileCommand(profile)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.showProfile(profile) }

        viewCommands.afterApply(command)
    }

    override fun showScreenState(screenState: ScreenState) {
        val command = ShowScreenStateCommand(screenState)
        viewCommands.beforeApply(command)

        // With no view attached, the screen state waits in the queue and runs once on the next
        // attach.
        if (hasNotView()) return

        views.forEach { it.showScreenState(screenState) }

        // Under the one-execution strategy this removes the command, so a view recreated later
        // does not get it again.
        viewCommands.afterApply(command)
    }

    /**
     * The "init" tag is what the single-entry strategy matches to drop older init commands.
     */
    inner class InitCommand(val profile: Profile) :
        ViewCommand<PriceOfferView>("init", AddToEndSingleStrategy::class.java) {

        override fun apply(mvpView: PriceOfferView) {
            mvpView.init(profile)
        }
    }

    inner class ShowProfileCommand(val profile: Profile) :
        ViewCommand<PriceOfferView>("showProfile", AddToEndSingleStrategy::class.java) {

        override fun apply(mvpView: PriceOfferView) {
            mvpView.showProfile(profile)
        }
    }

    inner class ShowScreenStateCommand(val screenState: ScreenState) :
        ViewCommand<PriceOfferView>("showScreenState", OneExecutionStateStrategy::class.java) {

        override fun apply(mvpView: PriceOfferView) {
            mvpView.showScreenState(screenState)
        }
    }
}
