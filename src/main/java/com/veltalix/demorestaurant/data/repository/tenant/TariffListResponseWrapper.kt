/*
 * Replaces the cached tariffs with those in a tariff-list response and resumes the continuation
 * with the tariff whose id equals tariffId, or with null. Old tariffs, options and bonus data are
 * cleared first. Warnings and failures leave the cache alone and resume with null.
 */
package com.veltalix.demorestaurant.data.repository.tenant

import com.veltalix.demorestaurant.data.model.tariff.Tariff
import com.veltalix.demorestaurant.data.network.ResponseError
import com.veltalix.demorestaurant.data.network.ResultWrapper
import com.veltalix.demorestaurant.data.network.response.tenant.tariff.TariffListResponse
import com.veltalix.demorestaurant.data.network.response.tenant.tariff.TariffResponse
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import retrofit2.Response

class TariffListResponseWrapper(
  private val repository: TenantRepositoryImpl,
  private val continuation: Continuation<Tariff?>,
  private val tariffId: String?
) : ResultWrapper.ResponseWrapper<TariffListResponse> {
  override suspend fun onSuccess(response: Response<TariffListResponse>) {
    // Clearing happens before the body is checked, so a null or rejected list leaves the cache
    // empty.
    repository.deleteTariffList()
    repository.deleteTariffOptions()
    repository.deleteBonusDataList()

    // The list is dropped unless every element has the expected type
    var result = response.body()?.result?.let { results ->
      val validList = results.filterIsInstance<TariffResponse>()
      if (results.size == validList.size) validList else null
    }

    // Only tariffs without quantitativeInfo are kept and cached.
    result = result?.filter { it.quantitativeInfo === null }

    var continuationResumed = false

    result?.let {
      it.forEach { responseItem ->
        val cachedItem = repository.tariffResponseToTariffMapper.responseToCached(responseItem)
        repository.insertTariff(cachedItem)
        cachedItem.bonusData?.let { bonusData ->
          repository.insertBonusData(bonusData)
        }
        // The loop goes on after a match, so the remaining tariffs are still cached.
        if (tariffId != null && cachedItem.tariffId == tariffId) {
          continuationResumed = true
          continuation.resume(cachedItem)
        }
      }
    }

    // The flag resumes with null only when no tariff matched, including when tariffId is null,
    // since a continuation may be resumed just once.
    if (!continuationResumed) {
      continuation.resume(null)
    }
  }

  override suspend fun onWarning(warning: ResponseError) {
    print(warning.info)
    continuation.resume(null)
  }

  override suspend fun onFailure(code: ResultWrapper.ErrorCode) {
    continuation.resume(null)
  }
}
