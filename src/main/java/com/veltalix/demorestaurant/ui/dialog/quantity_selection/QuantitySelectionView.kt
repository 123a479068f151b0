/*
 * Contract the presenter drives: a single call delivers the profile, marked OneExecution so it
 * runs once rather than on every later attach.
 */
package com.veltalix.demorestaurant.ui.dialog.quantity_selection

import com.veltalix.demorestaurant.data.model.Profile

import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface QuantitySelectionView : MvpView {

    @OneExecution
    fun showProfile(profile: Profile)

}
