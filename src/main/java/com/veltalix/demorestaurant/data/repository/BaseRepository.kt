package com.veltalix.demorestaurant.data.repository

import android.content.Context

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

import java.util.TreeMap

interface BaseRepository {

  fun handleResponse(listener: RequestCallbackListener, response: BaseResponse)

  /**
   * Builds the per-request header map; requestParams arrive key-sorted because the callers build
   * them as TreeMaps.
   */
  fun getHeaders(context: Context, profile: Profile, requestParams: Map<String, String?>): Map<String, String>

  fun dispose()
}
