/*
 * Builds and runs one news-list request for a profile's city, page and optional type, then passes
 * the raw response to a NewsListResponseWrapper that resumes the given continuation. One timestamp
 * feeds both the header parameters and the API call, so the two always match.
 */
package com.veltalix.demorestaurant.data.repository.tenant

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.shop.News
import com.veltalix.demorestaurant.data.network.ResultWrapper
import com.veltalix.demorestaurant.data.network.response.shop.ProviderNewsListResponse
import java.util.Date
import java.util.TreeMap
import kotlin.coroutines.Continuation

internal class NewsListRequestCoroutine(
  private val profile: Profile,
  private val page: String?,
  private val type: String?,
  private val repository: TenantRepositoryImpl,
  private val continuation: Continuation<List<News>>
) {
  suspend fun fetchNews() {
    val timeInMillis = Date().time.toString()

    // The TreeMap keeps keys sorted by name; page is stored even when null, while type is added
    // only when present.
    val params = TreeMap<String, String?>()
    params["city_id"] = profile.cityId
    params["current_time"] = timeInMillis
    params["page"] = page
    if (type !== null) {
      params["type"] = type
    }
    val call = repository.clientApi.getNewsAsync(
      repository.getHeaders(repository.context, profile, params),
      profile.cityId,
      timeInMillis,
      page,
      type
    )

    val wrapper = ResultWrapper<ProviderNewsListResponse>()

    wrapper.enqueue(call.execute(), NewsListResponseWrapper(repository, continuation))
  }
}
