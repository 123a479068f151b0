/*
 * Records each WarningView call as a command under AddToEndSingleStrategy and forwards it to every
 * attached view. A view that attaches later gets the last profile and the last warning replayed.
 */
package com.veltalix.demorestaurant.ui.dialog.warning

import com.veltalix.demorestaurant.data.model.Profile
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy

class `WarningView$$State` : MvpViewState<WarningView>(), WarningView {
    override fun showProfile(profile: Profile)
    {
        val command = ShowProfileCommand(profile)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) view.showProfile(profile)
        viewCommands.afterApply(command)
    }
    inner class ShowProfileCommand(val profile: Profile) : ViewCommand<WarningView>("showProfile", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: WarningView)
        {
            mvpView.showProfile(profile)
        }
    }

    override fun showWarning(success: Boolean, title: String, subTitle: String)
    {
        val command = ShowWarningCommand(success, title, subTitle)
        // beforeApply lets the strategy replace an earlier showWarning in the queue before
        // delivery, so only the latest warning survives.
        viewCommands.beforeApply(command)
        // With no view attached, the call stops here and the stored command is replayed on the
        // next attach.
        if (hasNotView()) return
        for (view in views) view.showWarning(success, title, subTitle)
        viewCommands.afterApply(command)
    }
    inner class ShowWarningCommand(val success: Boolean, val title: String, val subTitle: String) : ViewCommand<WarningView>("showWarning", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: WarningView)
        {
            mvpView.showWarning(success, title, subTitle)
        }
    }

}
