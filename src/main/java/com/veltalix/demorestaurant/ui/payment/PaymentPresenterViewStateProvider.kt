/*
 * Supplies Moxy with a new PaymentView$$State instance for PaymentPresenter's view commands.
 */
package com.veltalix.demorestaurant.ui.payment

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `PaymentPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `PaymentView$$State`()
    }
}
