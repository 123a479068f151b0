/*
 * Moxy view state for ChatView. Each view method wraps its arguments in a command and records it
 * in the command queue by its strategy. It then calls the same method on every attached view, and
 * a view that attaches later is sent the queued commands.
 */
package com.veltalix.demorestaurant.ui.dialog.chat

import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.state.ScreenState

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

// Moxy locates the view state by the "$$State" class name
class `ChatView$$State` : MvpViewState<ChatView>(), ChatView {

    /**
     * AddToEndSingle: a new command drops any queued one with the same tag, so a view that
     * attaches later gets only the latest message list.
     */
    inner class ShowMessageListCommand(val messageList: List<IHasId>) :
        ViewCommand<ChatView>("showMessageList", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: ChatView) {
            mvpView.showMessageList(messageList)
        }
    }

    override fun showMessageList(messageList: List<IHasId>) {
        val command = ShowMessageListCommand(messageList)
        // The command is queued before the no-view check, so a call made while no view is attached
        // is still delivered when one attaches.
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) view.showMessageList(messageList)
        viewCommands.afterApply(command)
    }

    /**
     * OneExecution: the command stays queued only until it has been applied once, so a view that
     * attaches again later does not show the loader again.
     */
    inner class ShowMessageListLoaderCommand :
        ViewCommand<ChatView>("showMessageListLoader", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: ChatView) {
            mvpView.showMessageListLoader()
        }
    }

    override fun showMessageListLoader() {
        val command = ShowMessageListLoaderCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) view.showMessageListLoader()
        viewCommands.afterApply(command)
    }

    inner class ShowScreenStateCommand(val screenState: ScreenState) :
        ViewCommand<ChatView>("showScreenState", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: ChatView) {
            mvpView.showScreenState(screenState)
        }
    }

    override fun showScreenState(screenState: ScreenState) {
        val command = ShowScreenStateCommand(screenState)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) view.showScreenState(screenState)
        viewCommands.afterApply(command)
    }
}
