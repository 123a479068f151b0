/*
 * Supplies the view-state object that records and replays PriceOfferView commands.
 */
package com.veltalix.demorestaurant.ui.dialog.price_offer

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `PriceOfferPresenter$$ViewStateProvider` : ViewStateProvider() {

        override fun getViewState(): MvpViewState<out MvpView> = `PriceOfferView$$State`()
}
