package com.veltalix.demorestaurant.ui.other.referral

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.tenant.Referral
import com.veltalix.demorestaurant.data.state.ScreenState

import moxy.MvpView
import moxy.viewstate.strategy.alias.AddToEndSingle
import moxy.viewstate.strategy.alias.OneExecution

/**
 * Setup commands are kept and replayed when the view reattaches; the other methods use the
 * one-execution strategy, so such a command is delivered once and is not replayed.
 */
interface ReferralView : MvpView {

    @AddToEndSingle
    fun initVars(profile: Profile, referral: Referral?)

    @AddToEndSingle
    fun initReferral(referral: Referral?)

    @OneExecution
    fun showPromo(promo: String)

    @OneExecution
    fun showScreenState(screenState: ScreenState)
}
