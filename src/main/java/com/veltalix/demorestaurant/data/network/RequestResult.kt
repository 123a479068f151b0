/*
 * Models a request outcome as one of three cases: Success holding a BaseResponse, Warning with a
 * message and an optional response, or Error holding a throwable.
 */
package com.veltalix.demorestaurant.data.network

import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

sealed class RequestResult<out T: Any> {
    data class Success<out T: BaseResponse>(val data: T) : RequestResult<T>()
    data class Warning<out T: Any>(
        val info: String,
        val response: T?
    ): RequestResult<T>()
    data class Error(val throwable: Throwable) : RequestResult<Nothing>()
}
