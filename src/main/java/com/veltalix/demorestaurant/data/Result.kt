package com.veltalix.demorestaurant.data

/**
 * A sealed result holds either a non-null value or an exception, so a when over it needs only
 * these two branches.
 */
sealed class Result<out T: Any> {
    data class Success<out T: Any>(val data: T): Result<T>()

    data class Error(val exception: Exception): Result<Nothing>()

    override fun toString(): String {
        return when( this ) {
            is Success -> "Success[data=$data]"
            is Error -> "Error[exception=$exception]"
        }
    }
}
