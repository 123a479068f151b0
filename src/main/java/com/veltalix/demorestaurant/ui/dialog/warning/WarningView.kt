/*
 * Defines the two commands WarningPresenter sends to WarningDialog. AddToEndSingle keeps only the
 * latest of each for replay.
 */
package com.veltalix.demorestaurant.ui.dialog.warning

import com.veltalix.demorestaurant.data.model.Profile
import moxy.MvpView
import moxy.viewstate.strategy.alias.AddToEndSingle

interface WarningView : MvpView {

    @AddToEndSingle
    fun showProfile(profile: Profile)

    @AddToEndSingle
    fun showWarning(success: Boolean, title: String, subTitle: String)

}
