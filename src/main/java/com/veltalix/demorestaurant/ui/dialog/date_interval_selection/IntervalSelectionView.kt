/*
 * Declares the three calls the presenter makes on the dialog: showing the profile, toggling the
 * loading indicator and showing the interval list.
 */
package com.veltalix.demorestaurant.ui.dialog.date_interval_selection

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.shop.OrderTimeInterval

import moxy.MvpView
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.OneExecution

/**
 * Every call uses the one-execution strategy, so a call made while no view is attached is
 * delivered to the next attached view and then dropped.
 */
@StateStrategyType(value = OneExecutionStateStrategy::class)
interface IntervalSelectionView : MvpView {
    @OneExecution
    fun showProfile(profile: Profile)

    @OneExecution
    fun showLoadingState(loading: Boolean)

    @OneExecution
    fun showIntervalList(intervalList: MutableList<OrderTimeInterval>)
}
