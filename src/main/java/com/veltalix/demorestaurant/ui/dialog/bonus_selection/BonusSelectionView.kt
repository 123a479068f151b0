/*
 * View contract for the bonus dialog; AddToEndSingle keeps only each command's latest call, to
 * replay on reattach.
 */
package com.veltalix.demorestaurant.ui.dialog.bonus_selection

import com.veltalix.demorestaurant.data.model.Profile
import moxy.MvpView
import moxy.viewstate.strategy.alias.AddToEndSingle

interface BonusSelectionView : MvpView {


    @AddToEndSingle
    fun showProfile(profile: Profile)

    @AddToEndSingle
    fun showSelectedValue(value: Int)

}
