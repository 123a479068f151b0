/*
 * Routes a Retrofit Response to one of three suspend callbacks. A successful body that is a
 * ResponseError goes to onWarning, and any other body goes to onSuccess with the whole response.
 * An unsuccessful response goes to onFailure with an ErrorCode picked by status range.
 */
package com.veltalix.demorestaurant.data.network

import retrofit2.Response

class ResultWrapper<T> {

    interface ResponseWrapper<T> {
        suspend fun onSuccess(response: Response<T>)
        suspend fun onFailure(code: ErrorCode)
        suspend fun onWarning(warning: ResponseError)
    }

    enum class ErrorCode {
        NETWORK, SERVER, INVALID
    }

    private var responseWrapper: ResponseWrapper<T>? = null

    suspend fun enqueue(
        response: Response<T>,
        responseWrapper: ResponseWrapper<T>
    ) {
        this.responseWrapper = responseWrapper
        if (response.isSuccessful) {
            // A successful response with a null body reaches no callback at all.
            response.body()?.let {
                // Check if the body is a ResponseError
                if (it is ResponseError)
                    // Sending data as warning
                    responseWrapper.onWarning(it)
                else
                    // If everything ok — return "data" as success
                    responseWrapper.onSuccess(response)
            }
        } else {
            with(response.code()) {
                // For example, 404 maps to NETWORK and 503 to SERVER, while a 3xx code such as 302
                // matches no branch, so no callback runs.
                when (this) {
                    in 200..299 ->
                        responseWrapper.onFailure(ErrorCode.INVALID)
                    in 400..499 ->
                        responseWrapper.onFailure(ErrorCode.NETWORK)
                    in 500..599 ->
                        responseWrapper.onFailure(ErrorCode.SERVER)
                }
            }
        }
    }
}
