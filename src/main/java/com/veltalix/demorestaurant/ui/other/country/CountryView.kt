package com.veltalix.demorestaurant.ui.other.country

import com.veltalix.demorestaurant.data.model.Country
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.state.ScreenState
import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

/**
 * Every command is OneExecution: delivered once and not replayed to a recreated view, so a list or
 * profile sent while no view is attached is lost to it.
 */
interface CountryView : MvpView {

    @OneExecution
    fun showProfile(profile: Profile)
    @OneExecution
    fun showCountryList(countryList: List<Country>)
    @OneExecution
    fun onAction(profileIsSaved: Boolean)
    @OneExecution
    fun showScreenState(screenState: ScreenState)
}
