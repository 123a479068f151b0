/*
 * Declares the dialog's view commands; profile and screen state keep only their latest call for
 * replay to a reattached view, while an existing promo is shown once.
 */
package com.veltalix.demorestaurant.ui.dialog.promocode

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.state.ScreenState

import moxy.MvpView
import moxy.viewstate.strategy.alias.AddToEndSingle
import moxy.viewstate.strategy.alias.OneExecution

interface PromoCodeView : MvpView {

    @AddToEndSingle
    fun showProfile(profile: Profile)

    @OneExecution
    fun showExcitingPromo(promo: String)

    @AddToEndSingle
    fun showScreenState(screenState: ScreenState)

}
