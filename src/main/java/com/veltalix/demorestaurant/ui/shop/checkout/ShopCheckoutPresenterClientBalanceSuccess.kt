/*
 * Passes a success screen state to the view once the client balance update succeeds.
 */
package com.veltalix.demorestaurant.ui.shop.checkout

import com.veltalix.demorestaurant.data.state.ScreenState

internal fun ShopCheckoutPresenter.showClientBalanceSuccess() {
    this.viewState.showBonusUpdateState(ScreenState.Success())
}
