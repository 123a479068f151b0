/*
 * Hands Moxy a new ProviderPolygonInfoView$$State each time it asks for this presenter's view
 * state.
 */
package com.veltalix.demorestaurant.ui.dialog.provider_addresses_polygon

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

open class `ProviderPolygonInfoPresenter$$ViewStateProvider`: ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `ProviderPolygonInfoView$$State`()
    }
}
