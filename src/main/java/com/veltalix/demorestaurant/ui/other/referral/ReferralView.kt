package com.veltalix.demorestaurant.ui.other.referral

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.tenant.Referral
import com.veltalix.demorestaurant.data.state.ScreenState

import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

/**
 * Every method uses the one-execution strategy, so a command is delivered once and is not replayed
 * when the view reattaches.
 */
interface ReferralView : MvpView {

    @OneExecution
    fun initVars(profile: Profile, referral: Referral?)

    @OneExecution
    fun initReferral(referral: Referral?)

    @OneExecution
    fun showPromo(promo: String)

    @OneExecution
    fun showScreenState(screenState: ScreenState)
}
