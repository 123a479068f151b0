/*
 * Fetches one page of specializations and appends the mapped items to specializationList. While
 * the reported last page is higher than specializationPage, it increments the page and calls
 * requestSpecializationList; warnings and errors are only logged.
 */
package com.veltalix.demorestaurant.ui.main.provider

import com.veltalix.demorestaurant.data.network.RequestResult
import com.veltalix.demorestaurant.data.network.response.shop.SpecializationResponse
import timber.log.Timber

suspend fun MainProviderPresenter.requestSpecializationListBody() {
    when (val result = shopRepository.getSpecializationListRequest(
        profile = profile,
        page = specializationPage.toString()
    )) {
        is RequestResult.Success -> {
            val specializationResponse = (result.data as SpecializationResponse).result
            // A null result adds nothing and stops paging.
            specializationResponse?.let {
                val tempSpecializationList =
                    specializationItemToSpecializationMapper.responseToCachedList(it.items)
                // plus builds a new list, so specializationList is replaced rather than changed in
                // place.
                specializationList = (specializationList.plus(tempSpecializationList)).toMutableList()
                // Missing meta counts as last page 1; lastPage 4 at page 2 moves on to page 3.
                if ((it.meta?.lastPage?.toInt() ?: 1) > specializationPage) {
                    specializationPage++
                    requestSpecializationList()
                }
            }
        }
        is RequestResult.Error -> Timber.w("NetworkError ${result.throwable.message}")
        is RequestResult.Warning -> Timber.w("Specialization is ${result.info}")
    }
}
