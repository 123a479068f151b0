/*
 * Turns a warning result from the client balance request into a warning screen state that carries
 * a localized message.
 */
package com.veltalix.demorestaurant.ui.shop.checkout

import com.veltalix.demorestaurant.data.network.RequestResult
import com.veltalix.demorestaurant.data.network.response.ClientBalancesResponse
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.util.ErrorUtils

internal fun ShopCheckoutPresenter.showClientBalanceWarning(response: RequestResult<ClientBalancesResponse>) {
    // The caller must pass a RequestResult.Warning or the cast throws, and its info is mapped to a
    // string resource id for getString.
    this.viewState.showScreenState(ScreenState.Warning(
            context.getString(ErrorUtils.getErrorDescription((response as RequestResult.Warning).info))
    ))
}
