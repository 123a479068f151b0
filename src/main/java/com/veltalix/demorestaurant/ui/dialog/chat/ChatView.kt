package com.veltalix.demorestaurant.ui.dialog.chat

import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.state.ScreenState
import moxy.MvpView
import moxy.viewstate.strategy.alias.AddToEndSingle
import moxy.viewstate.strategy.alias.OneExecution

/**
 * The order chat dialog: the message list, a loader at its end while the next page comes, and the
 * screen state of the requests.
 */
interface ChatView : MvpView {

    /**
     * A reattached view gets only the most recent list.
     */
    @AddToEndSingle
    fun showMessageList(messageList: List<IHasId>)

    /**
     * Not replayed after recreation, so a stale loader does not reappear.
     */
    @OneExecution
    fun showMessageListLoader()

    @AddToEndSingle
    fun showScreenState(screenState: ScreenState)
}
