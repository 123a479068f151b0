package com.veltalix.demorestaurant.ui.dialog.price_offer

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.state.ScreenState

import moxy.MvpView
import moxy.viewstate.strategy.alias.AddToEndSingle
import moxy.viewstate.strategy.alias.OneExecution

interface PriceOfferView : MvpView {

    /**
     * One-shot commands: replayed at most once, so recreating the view does not call init again.
     */
    @OneExecution
    fun init(profile: Profile)

    @OneExecution
    fun showScreenState(screenState: ScreenState)

    @AddToEndSingle
    fun showProfile(profile: Profile)
}
