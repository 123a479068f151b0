/*
 * Pairs a title with a unit name and unit price, all kept as nullable strings.
 */
package com.veltalix.demorestaurant.data.network.response.tenant.tariff

import com.google.gson.annotations.SerializedName

class TariffQuantitativeInfo(
    @SerializedName("unit_name")
    val unitName: String? = null,
    val title: String? = null,
    @SerializedName("unit_price")
    val unitPrice: String? = null
)
