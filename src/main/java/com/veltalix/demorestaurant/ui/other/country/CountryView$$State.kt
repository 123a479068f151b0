/*
 * Implements CountryView as a Moxy view state: each method wraps its call in a command, records it
 * in the command queue and forwards it to every attached view. The strategy named in each command
 * decides what the queue keeps, so a view that attaches later receives what was recorded.
 */
package com.veltalix.demorestaurant.ui.other.country

import com.veltalix.demorestaurant.data.model.Country
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.state.ScreenState
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

class `CountryView$$State` : MvpViewState<CountryView>(), CountryView {

    inner class ShowProfileCommand(val profile: Profile) : ViewCommand<CountryView>(
        "showProfile", AddToEndSingleStrategy::class.java
    ) {
        override fun apply(mvpView: CountryView) {
            mvpView.showProfile(profile)
        }
    }

    override fun showProfile(profile: Profile) {
        val command = ShowProfileCommand(profile)
        // Recording happens before the view check, so a call made with no view attached is still
        // queued and delivered once a view attaches.
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in views) {
            view.showProfile(profile)
        }
        // Lets the strategy act once the command has reached the attached views; add-to-end-single
        // keeps the latest profile for a recreated view.
        viewCommands.afterApply(command)
    }

    inner class ShowCountryListCommand(val countryList: List<Country>) : ViewCommand<CountryView>(
        "showCountryList", AddToEndSingleStrategy::class.java
    ) {
        override fun apply(mvpView: CountryView) {
            mvpView.showCountryList(countryList)
        }
    }

    override fun showCountryList(countryList: List<Country>) {
        val command = ShowCountryListCommand(countryList)
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in views) {
            view.showCountryList(countryList)
        }
        viewCommands.afterApply(command)
    }

    /**
     * With the one-execution strategy the command stays queued only until it has been delivered,
     * so a finished save closes one view and is not repeated on a recreated view.
     */
    inner class OnActionCommand(val profileIsSaved: Boolean) : ViewCommand<CountryView>(
        "onAction", OneExecutionStateStrategy::class.java
    ) {
        override fun apply(mvpView: CountryView) {
            mvpView.onAction(profileIsSaved)
        }
    }

    override fun onAction(profileIsSaved: Boolean) {
        val command = OnActionCommand(profileIsSaved)
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in views) {
            view.onAction(profileIsSaved)
        }
        viewCommands.afterApply(command)
    }

    /**
     * Screen states use the same one-execution strategy, so a loading or error state is not shown
     * again after the view is recreated.
     */
    inner class ShowScreenStateCommand(val screenState: ScreenState) : ViewCommand<CountryView>(
        "showScreenState", OneExecutionStateStrategy::class.java
    ) {
        override fun apply(mvpView: CountryView) {
            mvpView.showScreenState(screenState)
        }
    }

    override fun showScreenState(screenState: ScreenState) {
        val command = ShowScreenStateCommand(screenState)
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in views) {
            view.showScreenState(screenState)
        }
        viewCommands.afterApply(command)
    }
}
