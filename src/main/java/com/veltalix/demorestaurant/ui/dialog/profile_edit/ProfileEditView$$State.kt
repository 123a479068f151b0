/*
 * Moxy view state for ProfileEditView: each call is wrapped in a ViewCommand and then passed on to
 * the attached views. The order is always the same: beforeApply puts the command in the queue, the
 * method stops if no view is attached, then every view is called and afterApply runs. With
 * OneExecutionStateStrategy, afterApply takes the command off the queue, so it is delivered once
 * and not replayed when a view attaches again.
 */
package com.veltalix.demorestaurant.ui.dialog.profile_edit

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.network.RequestStatusListener
import com.veltalix.demorestaurant.data.state.ScreenState

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy

class `ProfileEditView$$State` : MvpViewState<ProfileEditView>(), ProfileEditView {

        /**
         * Keeps the profile so apply can deliver it later to a view that attaches after the call.
         */
        inner class ShowProfileCommand internal constructor(val profile: Profile) : ViewCommand<ProfileEditView>("showProfile", OneExecutionStateStrategy::class.java) {

        override fun apply(mvpView: ProfileEditView) {
            mvpView.showProfile(profile)
        }
    }

    override fun showProfile(profile: Profile) {
        val command: ViewCommand<ProfileEditView> = ShowProfileCommand(profile)
        viewCommands.beforeApply(command)

        // Returning here leaves the command in the queue, so Moxy applies it once a view attaches.
        if (hasNotView()) return

        // Each attached view is called directly instead of through command.apply; the result is
        // the same.
        for (view in views) {
            view.showProfile(profile)
        }

        // Skipping this call would leave the command queued, and the view would get it again after
        // re-attaching.
        viewCommands.afterApply(command)
    }

    /**
     * The listener is held in the command so a view that attaches later still gets a working retry
     * hook.
     */
    inner class ShowNetworkErrorDialogCommand internal constructor(val listener: RequestStatusListener) : ViewCommand<ProfileEditView>("showNetworkErrorDialog", OneExecutionStateStrategy::class.java) {

        override fun apply(mvpView: ProfileEditView) {
            mvpView.showNetworkErrorDialog(listener)
        }
    }

    override fun showNetworkErrorDialog(listener: RequestStatusListener) {
        val command: ViewCommand<ProfileEditView> = ShowNetworkErrorDialogCommand(listener)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.showNetworkErrorDialog(listener)
        }

        viewCommands.afterApply(command)
    }

    /**
     * The ScreenState is kept as given, so a queued command shows exactly the state the presenter
     * reported.
     */
    inner class ShowScreenStateCommand internal constructor(val screenState: ScreenState) : ViewCommand<ProfileEditView>("showScreenState", OneExecutionStateStrategy::class.java) {

        override fun apply(mvpView: ProfileEditView) {
            mvpView.showScreenState(screenState)
        }
    }

    override fun showScreenState(screenState: ScreenState) {
        val command: ViewCommand<ProfileEditView> = ShowScreenStateCommand(screenState)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.showScreenState(screenState)
        }

        viewCommands.afterApply(command)
    }

    /**
     * Takes no arguments, because the view only needs the signal that the update is finished.
     */
    inner class OnUpdateCompletedCommand internal constructor() : ViewCommand<ProfileEditView>("onUpdateCompleted", OneExecutionStateStrategy::class.java) {

        override fun apply(mvpView: ProfileEditView) {
            mvpView.onUpdateCompleted()
        }
    }

    override fun onUpdateCompleted() {
        val command: ViewCommand<ProfileEditView> = OnUpdateCompletedCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.onUpdateCompleted()
        }

        // Removes the finished command so it is not delivered a second time.
        viewCommands.afterApply(command)
    }
}
