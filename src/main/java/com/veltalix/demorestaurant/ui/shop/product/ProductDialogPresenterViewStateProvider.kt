/*
 * Supplies ProductDialogView$$State as the view state object for ProductDialogPresenter.
 */
package com.veltalix.demorestaurant.ui.shop.product

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `ProductDialogPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = `ProductDialogView$$State`()
}
