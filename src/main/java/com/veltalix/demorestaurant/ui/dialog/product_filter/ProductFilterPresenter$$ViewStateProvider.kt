/*
 * Supplies Moxy with a fresh ProductFilterView$$State that records and replays commands for
 * ProductFilterPresenter.
 */
package com.veltalix.demorestaurant.ui.dialog.product_filter

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `ProductFilterPresenter$$ViewStateProvider` :
    ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `ProductFilterView$$State`()
    }
}
