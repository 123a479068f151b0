/*
 * Declares the two calls the presenter makes on its screen; @OneExecution has each one delivered
 * only once instead of being replayed on every reattach.
 */
package com.veltalix.demorestaurant.ui.other.news

import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.state.ScreenState

import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface NewsView : MvpView {
    @OneExecution
    fun showNewsList(newsList: List<IHasId>)
    @OneExecution
    fun showScreenState(screenState: ScreenState)
}
