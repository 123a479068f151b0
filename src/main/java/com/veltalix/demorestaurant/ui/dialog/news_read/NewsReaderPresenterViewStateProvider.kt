/*
 * Supplies a new NewsReaderView state object for the presenter's viewState on each call.
 */
package com.veltalix.demorestaurant.ui.dialog.news_read

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `NewsReaderPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = `NewsReaderView$$State`()
}
