package com.veltalix.demorestaurant.ui.dialog.price_offer

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.state.ScreenState

import moxy.MvpView
import moxy.viewstate.strategy.alias.AddToEndSingle
import moxy.viewstate.strategy.alias.OneExecution

interface PriceOfferView : MvpView {

    /**
     * Replayed to a recreated view, so the retained dialog shows its notice and price again after
     * a rotation.
     */
    @AddToEndSingle
    fun init(profile: Profile)

    /**
     * One-shot command: replayed at most once.
     */
    @OneExecution
    fun showScreenState(screenState: ScreenState)

    @AddToEndSingle
    fun showProfile(profile: Profile)
}
