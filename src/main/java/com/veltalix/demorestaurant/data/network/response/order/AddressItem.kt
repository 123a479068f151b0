/*
 * Holds an address whose lat and lon are kept as strings; Gson matches keys to property names,
 * except confirmation_code.
 */
package com.veltalix.demorestaurant.data.network.response.order

import com.google.gson.annotations.SerializedName

/**
 * Because confirmationCode is Any?, Gson stores whatever JSON type arrives, such as a string or a
 * Double.
 */
data class AddressItem(
    @field:SerializedName("confirmation_code")
    val confirmationCode: Any? = null,

    val label: String? = null,

    val city: String? = null,

    val phone: String = "",

    val street: String? = null,

    val lon: String = "",

    val comment: String? = null,

    val house: String? = null,

    val housing: String? = null,

    val lat: String = "",

    val porch: String? = null
)
