package com.veltalix.demorestaurant.ui.other.country

import com.veltalix.demorestaurant.data.model.Country
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.state.ScreenState
import moxy.MvpView
import moxy.viewstate.strategy.alias.AddToEndSingle
import moxy.viewstate.strategy.alias.OneExecution

/**
 * Profile and country list are AddToEndSingle, so the latest of each is replayed to a recreated view;
 * the other commands are OneExecution: delivered once and not replayed to a recreated view.
 */
interface CountryView : MvpView {

    @AddToEndSingle
    fun showProfile(profile: Profile)
    @AddToEndSingle
    fun showCountryList(countryList: List<Country>)
    @OneExecution
    fun onAction(profileIsSaved: Boolean)
    @OneExecution
    fun showScreenState(screenState: ScreenState)
}
