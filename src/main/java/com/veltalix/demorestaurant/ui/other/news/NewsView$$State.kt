/*
 * Records each NewsView call as a command and forwards it to every attached view; both commands
 * use OneExecutionStateStrategy.
 */
package com.veltalix.demorestaurant.ui.other.news

import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.state.ScreenState

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy

class `NewsView$$State` : MvpViewState<NewsView>(), NewsView {

    override fun showNewsList(newsList: List<IHasId>) {
            ShowNewsListCommand(newsList).run {
                viewCommands.beforeApply(this)
                // beforeApply has already queued the command, so with no view attached it waits
                // there and runs once when a view attaches; afterApply removes it only after
                // delivery.
                if (hasNotView()) return
                views.forEach { it.showNewsList(newsList) }
                viewCommands.afterApply(this)
            }
    }
    /**
     * Holds the list so a queued call can be replayed later through apply.
     */
    inner class ShowNewsListCommand(val newsList: List<IHasId>) : ViewCommand<NewsView>("showNewsList", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: NewsView) = mvpView.showNewsList(newsList)
    }


    override fun showScreenState(screenState: ScreenState) {
            ShowScreenStateCommand(screenState).run {
                viewCommands.beforeApply(this)
                if (hasNotView()) return
                views.forEach { it.showScreenState(screenState) }
                viewCommands.afterApply(this)
            }
    }
    inner class ShowScreenStateCommand(val screenState: ScreenState) : ViewCommand<NewsView>("showScreenState", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: NewsView) = mvpView.showScreenState(screenState)
    }
}
