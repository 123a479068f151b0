/*
 * A Throwable carrying a mutable message and numeric error code, both printed by toString.
 */
package com.veltalix.demorestaurant.data.network

class ResponseError(var info: String, var errorCode: Int) : Throwable() {
    override fun toString(): String {
        return "ResponseError(info='$info', errorCode=$errorCode)"
    }
}
