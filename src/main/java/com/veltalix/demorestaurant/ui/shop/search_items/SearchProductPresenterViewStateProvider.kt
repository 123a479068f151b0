/*
 * Gives Moxy a fresh SearchProductView$$State as the view state for SearchProductPresenter.
 */
package com.veltalix.demorestaurant.ui.shop.search_items

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `SearchProductPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> {
        return `SearchProductView$$State`()
    }
}
