/*
 * Fetches one page of providers, saves each provider and its addresses through shopRepository, and
 * adds them to providerList. While the reported last page is beyond providerListPage, it
 * increments the page and calls requestProviderList again. Once paging ends, every provider
 * gathered so far is paired with its nearest address and shown on the main thread. Warnings are
 * logged and errors only print their stack trace.
 */
package com.veltalix.demorestaurant.ui.main.provider

import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.shop.Provider
import com.veltalix.demorestaurant.data.model.shop.address.ProviderAddress
import com.veltalix.demorestaurant.data.network.RequestResult
import com.veltalix.demorestaurant.data.network.response.shop.ProvidersResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

suspend fun MainProviderPresenter.requestProviderListBody(
    providerId: String?,
    specializationId: String?,
    currentAddress: Address
) {
    when (
        val result = shopRepository.getProviderListRequest(
            profile = profile,
            page = providerListPage.toString(),
            providerId = providerId,
            specializationId = specializationId,
            tariffId = tariffId
        )
    ) {
        is RequestResult.Success -> {
            val responseResult = (result.data as ProvidersResponse).result
            // Without meta or lastPage the current page counts as the last. For example, page 2
            // with lastPage 3 requests page 3 next, while page 3 with lastPage 3 shows the list.
            val lastPage = responseResult?.meta?.lastPage?.toInt() ?: providerListPage

            // A success result without items is treated as an empty page.
            (responseResult?.items ?: emptyList()).let {
                val providers = providerItemToProviderMapper.responseToCachedList(it)
                // Addresses come from the response item at the same index, so the mapped providers
                // must keep the order and count of the response items.
                providers.forEachIndexed { key, provider ->
                    providerAddressItemToProviderAddress.responseToCachedList(it[key].address.filterNotNull())
                        .forEach { address ->
                            address.providerId = provider.providerId
                            shopRepository.upsertProviderAddress(address)
                        }
                    shopRepository.upsertProvider(provider)
                }
                providerList.addAll(providers.toMutableList())

                // A last page at or below the current one (0 for an empty result) ends the paging.
                if (lastPage <= providerListPage) {
                    val nearestAddressList: MutableList<Pair<Provider, ProviderAddress?>> =
                        mutableListOf()
                    providerList.forEach {
                        // Pairs are built for all providers gathered across every page, not just
                        // this one.
                        nearestAddressList.add(Pair(it, getNearestAddress(it.providerId, currentAddress)))
                    }
                    // View calls are switched to the main dispatcher.
                    withContext(Dispatchers.Main) {
                        // Providers whose nearest address is null are left out of the shown list.
                        viewState.showProviderList(nearestAddressList.mapNotNull { addr -> addr.second?.let { Pair(addr.first, it) } })
                    }
                } else {
                    providerListPage++
                    requestProviderList(providerId, specializationId, currentAddress)
                }
            }
        }
        is RequestResult.Warning -> Timber.w("ProvidersResponse is ${result.info}")
        is RequestResult.Error -> result.throwable.printStackTrace()
    }
}
