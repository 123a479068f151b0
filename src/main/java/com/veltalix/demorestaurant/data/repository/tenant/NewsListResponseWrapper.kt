/*
 * Turns a news-list response into News values: the items are mapped, marked as real and upserted
 * into the repository, then the list resumes the waiting continuation. Warnings and failures
 * resume it with an empty list instead.
 */
package com.veltalix.demorestaurant.data.repository.tenant

import com.veltalix.demorestaurant.data.model.shop.News
import com.veltalix.demorestaurant.data.network.ResponseError
import com.veltalix.demorestaurant.data.network.ResultWrapper
import com.veltalix.demorestaurant.data.network.response.shop.ProviderNewsItem
import com.veltalix.demorestaurant.data.network.response.shop.ProviderNewsListResponse
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import retrofit2.Response

class NewsListResponseWrapper(
  val repository: TenantRepositoryImpl,
  private val continuation: Continuation<List<News>>
) : ResultWrapper.ResponseWrapper<ProviderNewsListResponse> {
  override suspend fun onSuccess(response: Response<ProviderNewsListResponse>) {
    // The list is dropped unless every element has the expected type
    val result = response.body()?.result?.list?.let { results ->
      val validList = results.filterIsInstance<ProviderNewsItem>()
      if (results.size == validList.size) validList else null
    } ?: emptyList()

    val news = repository.newsItemToNewsMapper.responseToCachedList(result)

    // Every item is stored before the continuation resumes, so the caller gets back items that are
    // already cached.
    news.forEach { cachedItem ->
      cachedItem.isFake = false
      repository.upsertNews(cachedItem)
    }

    continuation.resume(news)
  }

  override suspend fun onWarning(warning: ResponseError) {
    print(warning.info)
    continuation.resume(emptyList())
  }

  override suspend fun onFailure(code: ResultWrapper.ErrorCode) {
    continuation.resume(emptyList())
  }
}
