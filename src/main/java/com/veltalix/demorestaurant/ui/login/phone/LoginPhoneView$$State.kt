/*
 * Implements LoginPhoneView as the Moxy view state. Each method wraps its arguments in a command
 * and passes it to viewCommands.beforeApply. If any views are attached, it then calls the same
 * method on every view and finishes with afterApply. Every command uses OneExecutionStateStrategy.
 * A call made with no view attached stays queued and is replayed once to the next attached view.
 * After it has been delivered, it is removed rather than repeated on later reattaches.
 */
package com.veltalix.demorestaurant.ui.login.phone

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.state.ScreenState

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy

class `LoginPhoneView$$State` : MvpViewState<LoginPhoneView>(), LoginPhoneView {
    override fun showProfile(profile: Profile) {
        val command = ShowProfileCommand(profile)
        viewCommands.beforeApply(command)

        // hasNotView is true when no view is attached. In that case the command stays queued until
        // a view attaches.
        if (!hasNotView()) {
            for (view in views) {
                view.showProfile(profile)
            }
            // afterApply runs only after delivery. Under the one-execution strategy it removes the
            // command so it is not replayed.
            viewCommands.afterApply(command)
        }
    }

    override fun init() {
        val command = InitCommand()
        viewCommands.beforeApply(command)

        if (!hasNotView()) {
            for (view in views) {
                view.init()
            }
            viewCommands.afterApply(command)
        }
    }

    override fun updatePhoneValues() {
        val command = UpdatePhoneValuesCommand()
        viewCommands.beforeApply(command)

        if (!hasNotView()) {
            for (view in views) {
                view.updatePhoneValues()
            }
            viewCommands.afterApply(command)
        }
    }

    override fun onAccept(action: Int, timeout: Int) {
        val command = OnAcceptCommand(action, timeout)
        viewCommands.beforeApply(command)

        // The timeout given here is stored in the command, so a replayed onAccept uses the same
        // value rather than the interface default.
        if (!hasNotView()) {
            for (view in views) {
                view.onAccept(action, timeout)
            }
            viewCommands.afterApply(command)
        }
    }

    override fun showScreenState(screenState: ScreenState) {
        val command = ShowScreenStateCommand(screenState)
        viewCommands.beforeApply(command)

        // Screen states such as Loading or Warning sent while detached are queued in the order
        // they were sent, so the next view receives them in that order.
        if (!hasNotView()) {
            for (view in views) {
                view.showScreenState(screenState)
            }
            viewCommands.afterApply(command)
        }
    }

    /**
     * Holds the profile so that a queued call can be replayed later with the same argument.
     */
    inner class ShowProfileCommand(val profile: Profile) : ViewCommand<LoginPhoneView>("showProfile", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: LoginPhoneView) {
            mvpView.showProfile(profile)
        }
    }

    inner class InitCommand : ViewCommand<LoginPhoneView>("init", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: LoginPhoneView) {
            mvpView.init()
        }
    }

    inner class UpdatePhoneValuesCommand : ViewCommand<LoginPhoneView>("updatePhoneValues", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: LoginPhoneView) {
            mvpView.updatePhoneValues()
        }
    }

    /**
     * Stores both arguments, because replay calls the view directly and the default of 0 applies
     * only to callers that omit timeout.
     */
    inner class OnAcceptCommand(val action: Int, val timeout: Int) : ViewCommand<LoginPhoneView>("onAccept", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: LoginPhoneView) {
            mvpView.onAccept(action, timeout)
        }
    }

    inner class ShowScreenStateCommand(val screenState: ScreenState) : ViewCommand<LoginPhoneView>("showScreenState", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: LoginPhoneView) {
            mvpView.showScreenState(screenState)
        }
    }
}
