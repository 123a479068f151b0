/*
 * Gives ChatPresenter its view state by returning a new ChatView$$State on each call.
 */
package com.veltalix.demorestaurant.ui.dialog.chat

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `ChatPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `ChatView$$State`()
    }
}
