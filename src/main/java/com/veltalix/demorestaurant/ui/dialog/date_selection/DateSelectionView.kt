/*
 * Declares the single view call, showProfile, for which only the latest call is kept for replay.
 */
package com.veltalix.demorestaurant.ui.dialog.date_selection

import com.veltalix.demorestaurant.data.model.Profile
import moxy.MvpView
import moxy.viewstate.strategy.alias.AddToEndSingle

interface DateSelectionView : MvpView {
    @AddToEndSingle
    fun showProfile(profile: Profile)
}
