/*
 * Pairs a city with a tariff; both ids have no default, while tariff name and provider id are
 * nullable.
 */
package com.veltalix.demorestaurant.data.network.response.tenant

import com.google.gson.annotations.SerializedName

class FirstScreenCity (
    @SerializedName("city_id")
    val cityId: String,

    @SerializedName("tariff_id")
    val tariffId: String,

    @SerializedName("tariff_name")
    val tariffName: String? = null,

    @SerializedName("provider_id")
    val providerId: String? = null
)
