/*
 * Gives Moxy a new CatalogView$$State to use as the view state for CatalogPresenter.
 */
package com.veltalix.demorestaurant.ui.shop.catalog

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

open class `CatalogPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> {
        return `CatalogView$$State`()
    }
}
