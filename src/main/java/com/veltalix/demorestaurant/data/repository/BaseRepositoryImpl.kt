/*
 * Turns network calls and their responses into results for callers. safeApiCall wraps a suspend
 * call into a RequestResult, getHeaders builds the headers each request carries, and
 * handleResponse maps a parsed response onto the matching RequestCallbackListener callback by its
 * type and code. The class is itself a CoroutineScope on the IO dispatcher with one shared Job.
 * Subclasses may add RxJava subscriptions to compositeDisposable, which dispose() clears and
 * disposes.
 */
package com.veltalix.demorestaurant.data.repository

import android.content.Context

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.network.RequestResult
import com.veltalix.demorestaurant.data.network.ResponseError
import com.veltalix.demorestaurant.data.network.response.SendSmsPasswordNewResponse
import com.veltalix.demorestaurant.data.network.response.base.BaseResponse
import com.veltalix.demorestaurant.data.network.response.profile.CardListResponse
import com.veltalix.demorestaurant.data.network.response.profile.CheckBankCardResponse
import com.veltalix.demorestaurant.data.network.response.profile.CreateCardResponse
import com.veltalix.demorestaurant.data.network.response.profile.DeleteCardResponse
import com.veltalix.demorestaurant.data.network.response.shop.ProviderItemResponse
import com.veltalix.demorestaurant.data.network.response.shop.ProviderItemsResponse
import com.veltalix.demorestaurant.data.network.response.shop.ProviderSectionResponse
import com.veltalix.demorestaurant.data.network.response.shop.ProvidersResponse
import com.veltalix.demorestaurant.data.network.response.shop.SearchProductListResponse
import com.veltalix.demorestaurant.data.network.response.shop.SpecializationResponse
import com.veltalix.demorestaurant.data.network.response.tenant.auth.SendPhoneResponse
import com.veltalix.demorestaurant.util.GenUDID
import com.veltalix.demorestaurant.util.HashMD5

import io.reactivex.disposables.CompositeDisposable

import java.util.LinkedHashMap
import java.util.TreeMap

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

open class BaseRepositoryImpl : BaseRepository, CoroutineScope {
  /**
   * Parent of every coroutine launched in this scope, so they all share one lifetime.
   */
  private val job = Job()
  /**
   * Holds RxJava subscriptions until dispose(). After disposal, anything added to this same
   * instance is disposed at once, so the instance cannot be reused.
   */
  protected var compositeDisposable = CompositeDisposable()

  override val coroutineContext: CoroutineContext
    get() = Dispatchers.IO + job

  // Runs the call on the given dispatcher; a non-zero response code becomes a Warning, any thrown error an Error
  suspend fun <T: BaseResponse> safeApiCall(dispatcher: CoroutineDispatcher, apiCall: suspend () -> T): RequestResult<T> {
    return withContext(dispatcher) {
      try {
        val response = apiCall.invoke()
        // Only code 0 counts as success. For example, code 5 still returns the response, wrapped
        // in a Warning with its info text.
        if (response.code == 0) {
          RequestResult.Success(response)
        } else {
          RequestResult.Warning(response.info, response)
        }
      } catch (e: Throwable) {
        e.printStackTrace()
        RequestResult.Error(e)
      }
    }
  }

  override fun dispose() {
    // Guards against a second dispose() call. clear() first disposes the held subscriptions, then
    // dispose() marks the container itself as finished.
    if (!compositeDisposable.isDisposed) {
      compositeDisposable.run {
        clear()
        dispose()
      }
    }
  }

  override fun getHeaders(context: Context, profile: Profile, requestParams: Map<String, String?>): Map<String, String> {
    // The signature is computed from a LinkedHashMap copy, which keeps the caller's key order,
    // together with profile.apiKey. deviceid comes from GenUDID for this context, and both version
    // values are fixed strings.
    return mapOf(
      "signature" to HashMD5.getSignature(LinkedHashMap(requestParams), profile.apiKey),
      "typeclient" to "android",
      "tenantid" to profile.tenantId,
      "lang" to profile.language,
      "deviceid" to GenUDID.getUDID(context),
      "versionclient" to "2.2.8",
      "appid" to profile.appId,
      "appversion" to "3.1.15"
    )
  }

  override fun handleResponse(listener: RequestCallbackListener, response: BaseResponse) {
    // The three types checked first accept some non-zero codes, so they must come before the
    // generic branch, which reports an error for any non-zero code.
    when (response) {
      is CheckBankCardResponse -> {
        when (response.code) {
          // Codes 0, 1 and 20 all count as success, and the code itself is passed on; for example,
          // code 20 gives onSuccess(20).
          0, 1, 20 -> listener.onSuccess(response.code)
          else -> listener.onError(ResponseError(response.info, response.code))
        }
      }
      is SendSmsPasswordNewResponse -> {
        // Success depends only on result being present. The code is forwarded with it, even when
        // it is non-zero.
        response.result?.let {
          listener.onSuccess(it, response.code)
        } ?: listener.onError(ResponseError(response.info, response.code))
      }
      is SendPhoneResponse -> {
        when (response.code) {
          // Code 19 is handled like 0, and a missing result reports 0.
          0, 19 -> listener.onSuccess(response.result?.passwordResult ?: 0)
          // Code 22 is still a success call, carrying the info text and waitSeconds, or 0 if the
          // result is missing.
          22 -> listener.onSuccess(response.info, response.result?.waitSeconds ?: 0)
          else -> listener.onError(ResponseError(response.info, response.code))
        }
      }
      else -> {
        if (response.code == 0) {
          // A code-0 response whose type is not listed below gets no listener call at all.
          when (response) {
            is CreateCardResponse -> {
              response.result?.let {
                listener.onSuccess(it.orderId, it.url)
              } ?: listener.onError(ResponseError(response.info, response.code))
            }
            is SpecializationResponse -> {
              response.result?.let {
                listener.onSuccess(it.items, it.meta)
              } ?: listener.onError(ResponseError(response.info, response.code))
            }
            is ProvidersResponse -> {
              response.result?.let {
                listener.onSuccess(it.items, it.meta)
              } ?: listener.onError(ResponseError(response.info, response.code))
            }
            is ProviderItemsResponse -> {
              // Missing sections or properties become empty lists, so the listener never receives
              // null for them.
              response.result?.let { result ->
                val sections = result.sections ?: listOf()
                val properties = result.sectionProperties ?: listOf()

                listener.onSuccess(sections, properties)
              } ?: listener.onError(ResponseError(response.info, response.code))
            }
            is ProviderItemResponse -> {
              response.result?.let {
                listener.onSuccess(it)
              } ?: listener.onError(ResponseError(response.info, response.code))
            }
            is DeleteCardResponse -> {
              response.result?.let {
                listener.onSuccess(it)
              } ?: listener.onError(ResponseError(response.info, response.code))
            }
            is CardListResponse -> listener.onSuccess(response.result)
            is ProviderSectionResponse -> {
              response.result?.let {
                listener.onSuccess(it.items, it.meta)
              } ?: listener.onError(ResponseError(response.info, response.code))
            }
            is SearchProductListResponse -> {
              response.result?.let {
                listener.onSuccess(it.items, it.meta)
              } ?: listener.onError(ResponseError(response.info, response.code))
            }
          }
        } else {
          // Any non-zero code on these types is reported as an error with the response's info and
          // code.
          listener.onError(ResponseError(response.info, response.code))
        }
      }
    }
  }
}
