/*
 * Supplies Moxy with a new `ProviderListView$$State` each time it asks for this presenter's view
 * state.
 */
package com.veltalix.demorestaurant.ui.shop.providers

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

open class `ProviderListPresenter$$ViewStateProvider` : ViewStateProvider(){

    override fun getViewState(): MvpViewState<out MvpView> = `ProviderListView$$State`()
}
