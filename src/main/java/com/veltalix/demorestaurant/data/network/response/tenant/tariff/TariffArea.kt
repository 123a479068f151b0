/*
 * Carries tariff area pricing: minimum and second minimum prices plus further rates with unit and
 * additional part, all as nullable strings needing parsing before arithmetic.
 */
package com.veltalix.demorestaurant.data.network.response.tenant.tariff

import com.google.gson.annotations.SerializedName

class TariffArea(
    @SerializedName("second_min_price")
    val secondMinPrice: String? = null,
    @SerializedName("min_price")
    val minPrice: String? = null,
    @SerializedName("further_rates")
    val furtherRates: String? = null,
    @SerializedName("further_rates_unit")
    val furtherRatesUnit: String? = null,
    @SerializedName("further_rates_additional")
    val furtherRatesAdditional: String? = null
)
