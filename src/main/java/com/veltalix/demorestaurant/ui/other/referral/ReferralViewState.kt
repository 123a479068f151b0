/*
 * Implements ReferralView as a view state that records each call as a command object and forwards
 * it to every attached view. Each method builds its command and passes it to the command queue
 * with beforeApply. It then either returns early when no view is attached, or calls the same
 * method on each view and ends with afterApply. The inner command classes capture the arguments
 * and carry a strategy class, which decides how the queue keeps or drops them: initVars and
 * initReferral keep only their latest call, while showPromo and showScreenState are removed once
 * applied.
 */
package com.veltalix.demorestaurant.ui.other.referral

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.tenant.Referral
import com.veltalix.demorestaurant.data.state.ScreenState

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

class `ReferralView$$State` : MvpViewState<ReferralView>(), ReferralView {

    override fun initVars(profile: Profile, referral: Referral?) {
        val command = InitVarsCommand(profile, referral)
        viewCommands.beforeApply(command)
        // Returning before afterApply leaves the command in the queue, so a one-execution command
        // such as showPromo is still delivered once a view attaches.
        if (hasNotView()) return
        for (view in views) view.initVars(profile, referral)
        viewCommands.afterApply(command)
    }

    override fun initReferral(referral: Referral?) {
        val command = InitReferralCommand(referral)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) view.initReferral(referral)
        viewCommands.afterApply(command)
    }

    override fun showPromo(promo: String) {
        val command = ShowPromoCommand(promo)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) view.showPromo(promo)
        viewCommands.afterApply(command)
    }

    override fun showScreenState(screenState: ScreenState) {
        val command = ShowScreenStateCommand(screenState)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) view.showScreenState(screenState)
        viewCommands.afterApply(command)
    }

    /**
     * With AddToEndSingleStrategy a new initVars command replaces any earlier one in the queue, so
     * a view that attaches later receives only the latest profile and referral.
     */
    inner class InitVarsCommand(val profile: Profile,
                                val referral: Referral?) :
        ViewCommand<ReferralView>("initVars", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: ReferralView) {
            mvpView.initVars(profile, referral)
        }
    }

    inner class InitReferralCommand(val referral: Referral?) :
        ViewCommand<ReferralView>("initReferral", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: ReferralView) {
            mvpView.initReferral(referral)
        }
    }

    inner class ShowPromoCommand(val promo: String) :
        ViewCommand<ReferralView>("showPromo", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: ReferralView) {
            mvpView.showPromo(promo)
        }
    }

    inner class ShowScreenStateCommand(val screenState: ScreenState) :
        ViewCommand<ReferralView>("showScreenState", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: ReferralView) {
            mvpView.showScreenState(screenState)
        }
    }
}
