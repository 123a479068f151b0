/*
 * Declares the commands the presenter sends. AddToEndSingle keeps only the latest call of each,
 * and a view that attaches is given that call again.
 */
package com.veltalix.demorestaurant.ui.dialog.wishes

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.tariff.TariffOption

import moxy.MvpView
import moxy.viewstate.strategy.alias.AddToEndSingle

interface OrderWishesView : MvpView {
    @AddToEndSingle
    fun showProfile(profile: Profile)

    @AddToEndSingle
    fun showWishesList(optionList: List<TariffOption>)
}
