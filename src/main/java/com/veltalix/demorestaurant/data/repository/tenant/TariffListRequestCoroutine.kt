/*
 * Builds and runs one tariff-list request for a profile's city and phone, then hands the response
 * to a TariffListResponseWrapper. That wrapper resumes the continuation with the tariff matching
 * tariffId, or with null. One timestamp serves both the header parameters and the call.
 */
package com.veltalix.demorestaurant.data.repository.tenant

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.tariff.Tariff
import com.veltalix.demorestaurant.data.network.ResultWrapper
import com.veltalix.demorestaurant.data.network.response.tenant.tariff.TariffListResponse
import java.util.Date
import java.util.TreeMap
import kotlin.coroutines.Continuation

internal class TariffListRequestCoroutine(
  private val profile: Profile,
  private val repository: TenantRepositoryImpl,
  private val continuation: Continuation<Tariff?>,
  private val tariffId: String?
) {
  suspend fun fetchTariff() {
    val timeInMillis = Date().time.toString()

    // An empty phone counts as absent: for "" the phone key is left out of the parameters and null
    // is passed to the API.
    val phone = profile.phone.takeIf { it.isNotEmpty() }

    val params = TreeMap<String, String?>()
    params["city_id"] = profile.cityId
    params["current_time"] = timeInMillis
    if (phone != null) params["phone"] = profile.phone
    val call = repository.clientApi.getTariffListRequest(
      repository.getHeaders(repository.context, profile, params),
      profile.cityId,
      timeInMillis,
      phone
    )

    val wrapper = ResultWrapper<TariffListResponse>()

    wrapper.enqueue(call.execute(), TariffListResponseWrapper(repository, continuation, tariffId))
  }
}
