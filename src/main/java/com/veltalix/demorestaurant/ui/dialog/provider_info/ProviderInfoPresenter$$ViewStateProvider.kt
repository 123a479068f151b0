/*
 * Supplies the presenter's view state by creating a new ProviderInfoView$$State on every call.
 */
package com.veltalix.demorestaurant.ui.dialog.provider_info

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `ProviderInfoPresenter$$ViewStateProvider`: ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `ProviderInfoView$$State`()
    }
}
