/*
 * Currency with a code that throws if read before it is set, and a nullable minor_unit value.
 */
package com.veltalix.demorestaurant.data.network.response

import com.google.gson.annotations.SerializedName

class Currency {

    lateinit var code: String

    @SerializedName("minor_unit")
    var minorUnit: Int? = null
}
