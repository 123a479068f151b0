/*
 * Gives Moxy a new OrderWishesView$$State each time a view state for OrderWishesPresenter is
 * needed.
 */
package com.veltalix.demorestaurant.ui.dialog.wishes

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

open class `OrderWishesPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = `OrderWishesView$$State`()
}
