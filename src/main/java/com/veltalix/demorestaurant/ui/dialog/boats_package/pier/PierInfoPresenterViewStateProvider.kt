/*
 * Supplies a new PierInfoView$$State as the view state Moxy uses for PierInfoPresenter.
 */
package com.veltalix.demorestaurant.ui.dialog.boats_package.pier

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `PierInfoPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> =
        `PierInfoView$$State`()
}
