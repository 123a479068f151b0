/*
 * Declares the one callback the tips presenter sends; AddToEndSingle keeps only the latest
 * showProfile call for replay.
 */
package com.veltalix.demorestaurant.ui.dialog.tips_confirmation

import com.veltalix.demorestaurant.data.model.Profile
import moxy.MvpView
import moxy.viewstate.strategy.alias.AddToEndSingle

interface TipsConfirmationView : MvpView {

    @AddToEndSingle
    fun showProfile(profile: Profile)
}
