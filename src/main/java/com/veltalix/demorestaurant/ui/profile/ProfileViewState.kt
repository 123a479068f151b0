/*
 * Sits between a presenter and its ProfileView instances. Each interface call is wrapped in a
 * command object and registered with the command queue. The call is then forwarded to every
 * attached view and reported back to the queue. Because all commands use the one-execution
 * strategy, a call made while no view is attached stays queued and is replayed by the base class
 * when a view attaches, while a delivered call is dropped. The inner command classes keep the
 * call's arguments so that this later replay is possible.
 */
package com.veltalix.demorestaurant.ui.profile

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.network.RequestStatusListener
import com.veltalix.demorestaurant.data.state.ScreenState
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy

class `ProfileView$$State` : MvpViewState<ProfileView>(), ProfileView {
    override fun showProfile(profile: Profile) {
        val command = ShowProfileCommand(profile)
        // beforeApply must run before the early return so the command is queued even while no view
        // is attached; otherwise a call made during that gap would be lost.
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for(view in views){
            view.showProfile(profile)
        }
        // afterApply lets the one-execution strategy drop the command once it has reached the
        // views, so it is not shown again when a view reattaches.
        viewCommands.afterApply(command)
    }

    override fun showNetworkErrorDialog(listener: RequestStatusListener) {
        val command = ShowNetworkErrorDialogCommand(listener)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for(view in views){
            view.showNetworkErrorDialog(listener)
        }
        viewCommands.afterApply(command)
    }

    override fun showScreenState(screenState: ScreenState) {
        val command = ShowScreenStateCommand(screenState)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for(view in views){
            view.showScreenState(screenState)
        }
        viewCommands.afterApply(command)
    }

    override fun logoutDoneEvent() {
        val command = LogoutDoneEventCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for(view in views){
            view.logoutDoneEvent()
        }
        viewCommands.afterApply(command)
    }

    override fun deleteAccountEvent(isOk: Boolean) {
        val command = DeleteAccountEventCommand(isOk)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for(view in views){
            view.deleteAccountEvent(isOk)
        }
        viewCommands.afterApply(command)
    }

    /**
     * Holds the profile for replay; apply is called by the base class when a waiting command is
     * delivered to a view that attaches later.
     */
    inner class ShowProfileCommand(val profile: Profile) : ViewCommand<ProfileView>("showProfile", OneExecutionStateStrategy::class.java){
        override fun apply(mvpView: ProfileView) {
            mvpView.showProfile(profile)
        }
    }

    inner class ShowNetworkErrorDialogCommand(val listener: RequestStatusListener) : ViewCommand<ProfileView>("showNetworkErrorDialog", OneExecutionStateStrategy::class.java){
        override fun apply(mvpView: ProfileView) {
            mvpView.showNetworkErrorDialog(listener)
        }
    }

    inner class ShowScreenStateCommand(val screenState: ScreenState) : ViewCommand<ProfileView>("showScreenState", OneExecutionStateStrategy::class.java){
        override fun apply(mvpView: ProfileView) {
            mvpView.showScreenState(screenState)
        }
    }

    inner class LogoutDoneEventCommand() : ViewCommand<ProfileView>("logoutDoneEvent", OneExecutionStateStrategy::class.java){
        override fun apply(mvpView: ProfileView) {
            mvpView.logoutDoneEvent()
        }
    }

    inner class DeleteAccountEventCommand(val isOk: Boolean) : ViewCommand<ProfileView>("deleteAccountEvent", OneExecutionStateStrategy::class.java){
        override fun apply(mvpView: ProfileView) {
            mvpView.deleteAccountEvent(isOk)
        }
    }
}
