/*
 * Passes each provider with its paired address to the view as given, in the same order, with no
 * trimming, filtering or limit on count.
 */
package com.veltalix.demorestaurant.ui.main.provider

import com.veltalix.demorestaurant.data.model.shop.Provider
import com.veltalix.demorestaurant.data.model.shop.address.ProviderAddress
import kotlin.Pair

@Suppress("ClassName")
private class MainProviderProviderListUpdate(
        private val presenter: MainProviderPresenter,
        private val pairList: List<Pair<Provider, ProviderAddress>>
) {

    operator fun invoke() {
        presenter.viewState.showProviderList(pairList)
    }
}
